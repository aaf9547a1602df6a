package com.tordarel.commons.dirscanner;

import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class read given directory path and
 * process it content to a {@link DirectoryIndex}.
 */
public class DirScanner<T extends FileInfo> {

	private static Log log = LogFactory.getLog(DirScanner.class);

	private final FileInfoFactory<T> factory;

	public DirScanner(FileInfoFactory<T> factory) {
		this.factory = factory;
	}

	public static DirScanner<FileInfo> getDefault() {
		return new DirScanner<FileInfo>(FileInfo.FACTORY);
	}

	/**
	 * Recursively scan all files in directory (startPath)
	 * and add them to dirIndex.
	 * 
	 * @param startPath starting directory
	 * @param filter filter to apply on {@link FileInfo}
	 * @return {@link DirectoryIndex}
	 * @throws IOException
	 */
	protected DirectoryIndex<T> createIndex(Path startPath, FilesFilter filter) throws IOException {
		try {
			DirectoryIndex<T> dirIndex = new DirectoryIndex<T>();
			// TreeMap keeps the index entries sorted by relative path.
			final Map<String, T> results = new TreeMap<>();
			ScannerVisitor<T> visitor = new ScannerVisitor<>(startPath, filter, results, factory);
			// FOLLOW_LINKS makes the walk enter linked directories, with no depth limit. A link
			// loop goes to visitFileFailed, which skips it, so the scan still finishes.
			Files.walkFileTree(startPath, EnumSet.of(FileVisitOption.FOLLOW_LINKS), Integer.MAX_VALUE, visitor);
			dirIndex.setFiles(visitor.getResults());
			return dirIndex;
		} catch(IOException e) {
			// Logged here and then rethrown unchanged, so callers still get the original
			// exception.
			log.error(e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Compare given {@link DirectoryIndex} and return a map with all
	 * differences
	 * 
	 * @param clientDirIndex
	 *                new directory index
	 * @param serverDirIndex
	 *                last directory index
	 * @return differences keyed by relative path
	 */
	public Map<String, FileDifference> compare(DirectoryIndex<FileInfo> clientDirIndex, DirectoryIndex<FileInfo> serverDirIndex) {
		// Differences come back sorted by path.
		Map<String, FileDifference> response = new TreeMap<>();
		// The union of both key sets, so paths present on only one side are also checked.
		Set<String> allFilePaths = new HashSet<>();
		Map<String, FileInfo> clientFiles = clientDirIndex.getFiles();
		Map<String, FileInfo> serverFiles = serverDirIndex.getFiles();
		allFilePaths.addAll(clientFiles.keySet());
		allFilePaths.addAll(serverFiles.keySet());
		for (String path : allFilePaths) {
			FileInfo clientFile = clientFiles.get(path);
			FileInfo serverFile = serverFiles.get(path);
			// A missing side is stored as null in the difference. This check comes before the
			// directory check, so added or removed directories are reported too.
			if (clientFile == null || serverFile == null) {
				FileDifference fd = new FileDifference(clientFile, serverFile);
				response.put(path, fd);
				continue;
			}
			// skip directories
			if (clientFile.isDirectory() && serverFile.isDirectory()) {
				continue;
			}
			// files with equal last modified time and size are considered the same
			if (clientFile.getLastModified() == serverFile.getLastModified() && clientFile.getSize() == serverFile.getSize()) {
				continue;
			}
			FileDifference fd = new FileDifference(clientFile, serverFile);
			response.put(path, fd);
		}
		return response;
	}
	
	/**
	 * Create DirectoryIndex for current state of filesystem according to given filter
	 * @param rootPathString root directory
	 * @param filter filters to apply on {@link FileInfo}
	 * @return directory index with state of filesystem
	 * @throws IOException
	 */
	public DirectoryIndex<T> createCurrentIndex(String rootPathString, ProjectFilesFilter filter) throws IOException {
		// Scanning file system
		long startScanningTime = System.currentTimeMillis();
		// Creating directory index
		Path startPath = Paths.get(rootPathString);
		DirectoryIndex<T> dirIndex = createIndex(startPath, filter);
		// The end time is only taken when debug logging is on.
		if (log.isDebugEnabled()) {
			long doneScanningTime = System.currentTimeMillis();
			log.debug("Scanning duration on folder '" + startPath.getFileName() + "': " + (doneScanningTime - startScanningTime) + " ms");
		}
		return dirIndex;
	}

}
