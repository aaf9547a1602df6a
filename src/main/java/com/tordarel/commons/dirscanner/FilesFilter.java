package com.tordarel.commons.dirscanner;

/**
 * Paths are relative to the scan root. Rejecting a directory skips its whole subtree, so nothing
 * below it is asked about.
 */
public interface FilesFilter {

	/**
	 * Check if file/directory should be presented in directory index
	 * @param path relative path to file
	 * @param isDirectory true if file is directory
	 * @return true if file should be added to index
	 * @see ScannerVisitor#visitFile(java.nio.file.Path, java.nio.file.attribute.BasicFileAttributes)
	 * @see ScannerVisitor#preVisitDirectory(java.nio.file.Path, java.nio.file.attribute.BasicFileAttributes)
	 */
	boolean accept(String path, boolean isDirectory);

}
