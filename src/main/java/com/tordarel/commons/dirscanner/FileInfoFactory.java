/*
 * Lets DirScanner and ScannerVisitor create a chosen FileInfo subtype for each visited entry.
 */
package com.tordarel.commons.dirscanner;

import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

public interface FileInfoFactory<T extends FileInfo> {
	
	T newInstance(Path path, BasicFileAttributes attrs);

}
