package com.tordarel.commons.utils;

import java.nio.file.Path;

public class PathUtils {

	/**
	 * Return normalized string representation, where OS dependent separator is replaced by "/"
	 * 
	 * @param path
	 * @return
	 */
	public static String toString(Path path) {
		return path.toString().replace("\\", "/");
	}
}
