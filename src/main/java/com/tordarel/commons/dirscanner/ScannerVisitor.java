/*
 * Walks a tree under Files.walkFileTree and fills the shared results map with one FileInfo per
 * accepted entry, keyed by its path relative to the root. Each path is relativized against
 * rootPath before it is passed to the filter. A rejected directory skips its whole subtree, while
 * a rejected file is just left out. DirScanner passes in a TreeMap and reads it back through
 * getResults after the walk.
 */
package com.tordarel.commons.dirscanner;

import com.tordarel.commons.utils.PathUtils;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * File visitor collecting all nested files and directories
 * accepted by the filter, keyed by their path relative to the root.
 *
 */
public class ScannerVisitor<T extends FileInfo> implements FileVisitor<Path> {

	/**
	 * Logs under the DirScanner category, so traces from both classes share one logger.
	 */
	private static Log log = LogFactory.getLog(DirScanner.class);

	protected final Map<String, T> results;

	protected final Path rootPath;
	
	protected final FilesFilter filter;

	private final FileInfoFactory<T> factory;

	protected ScannerVisitor(Path rootPath, FilesFilter filter, Map<String, T> results, FileInfoFactory<T> factory) {
		this.rootPath = rootPath;
		this.filter = filter;
		this.results = results;
		this.factory = factory;
	}

	public Map<String, T> getResults() {
		return results;
	}
	
	private boolean accept(Path path, boolean isDirectory) {
		return filter.accept(PathUtils.toString(path), isDirectory);
	}

	@Override
	public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
		if(log.isTraceEnabled()) {
			log.trace("Dir: " + dir.toString());
		}
		Path relative = rootPath.relativize(dir);
		if (!accept(relative, true)) {
			return FileVisitResult.SKIP_SUBTREE;
		}
		// The root relativizes to an empty path. It is still filtered, but it is never stored, so
		// the index holds only its descendants.
		if("".equals(relative.toString())) {
			return FileVisitResult.CONTINUE;
		}
		results.put(PathUtils.toString(relative), factory.newInstance(relative, attrs));
		return FileVisitResult.CONTINUE;
	}

	@Override
	public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
		return FileVisitResult.CONTINUE;
	}

	@Override
	public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
		if(log.isTraceEnabled()) {
			log.trace("File: " + file.toString());
		}
		Path relative = rootPath.relativize(file);
		if (!accept(relative, false)) {
			return FileVisitResult.CONTINUE;
		} else {
			results.put(PathUtils.toString(relative), factory.newInstance(relative, attrs));
		}
		return FileVisitResult.CONTINUE;
	}
	

	@Override
	public FileVisitResult visitFileFailed(Path file, IOException e) {
		return FileVisitResult.CONTINUE;
	}

}
