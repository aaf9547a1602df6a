package com.tordarel.commons.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * File helper methods.
 */
public class FileUtils {

	/**
	 * The entries of one folder, not recursive. An empty list when the folder cannot be listed.
	 */
	public static List<File> listFiles(File dir) {
		File[] files = dir.listFiles();
		return files == null ? new ArrayList<File>() : new ArrayList<File>(Arrays.asList(files));
	}
}
