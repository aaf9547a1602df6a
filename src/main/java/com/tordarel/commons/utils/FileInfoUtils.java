/*
 * Decides from a file name's extension whether its content is already in a compressed format, such
 * as an archive, office file, image or media file.
 */
package com.tordarel.commons.utils;

import java.util.Arrays;

public class FileInfoUtils {

	private static final String[] COMPRESSED_FORMATS = {
			"z", "xz", "zip", "gzip", "gz",
			"bz2", "7z", "tgz", "tbz", "tbz2",
			"tb2", "taz", "tlz", "txz", "a",
			"arj", "ace", "lza", "lzma", "lzw",
			"rar", "docx", "dotx", "xlsx", "xltx",
			"pptx", "potx", "pdf", "psz", "jpg",
			"png", "gif", "tga", "mp2", "mp3",
			"mp4", "avi", "mpg", "m2v", "wmv",
			"wma", "ogg", "ogm", "mkv"
	};

	static {
		// binarySearch below needs a sorted array.
		Arrays.sort(COMPRESSED_FORMATS);
	}

	public static boolean isCompressed(String fileName) {
		int dotPos = fileName.lastIndexOf('.');
		if (dotPos < 0 || fileName.charAt(fileName.length() - 1) == '.') {
			return false;
		}
		// Takes the text after the last dot, lowercased: "Backup.TAR.GZ" gives "gz", a match;
		// "notes." and "README" already returned false.
		String extension = fileName.substring(dotPos + 1).toLowerCase();

		return Arrays.binarySearch(COMPRESSED_FORMATS, extension) >= 0;
	}
}
