/*
 * Holds the attributes of one scanned file or directory, built either from explicit values or from
 * a Path and its BasicFileAttributes through FACTORY, with the path always stored using forward
 * slashes.
 */
package com.tordarel.commons.dirscanner;

import java.io.Serializable;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * This class represents one scanned file or directory presented in 
 * {@link DirectoryIndex}
 */
public class FileInfo implements Serializable {
	
	private static final long serialVersionUID = 3503667141894984035L;

	/**
	 * Relative path to the file. Always separated with slash.
	 */
	protected String path;
    protected String name;
    protected Boolean isDirectory;
    protected long lastModified;
    protected long size;
    protected Boolean canRead;
    protected Boolean canWrite;
    protected Boolean canExecute;
    protected Boolean hidden;
    
    public static FileInfoFactory<FileInfo> FACTORY = new FileInfoFactory<FileInfo>() {
		
		@Override
		public FileInfo newInstance(Path path, BasicFileAttributes attrs) {
			return new FileInfo(path, attrs);
		}
	};
	
    public FileInfo(String path, String name, Boolean isDirectory, long lastModified, long size) {
    	// Backslashes become slashes, so "a\b.txt" is stored as "a/b.txt".
    	this.path = path.replace("\\", "/");
		this.name = name;
		this.isDirectory = isDirectory;
		this.lastModified = lastModified;
		this.size = size;
	}

	protected FileInfo(Path path, BasicFileAttributes attrs) {
		// Last modified time is kept in epoch milliseconds; canRead, canWrite, canExecute and
		// hidden are left null when built this way.
		this(path.toString(), path.getFileName().toString(), attrs.isDirectory(), attrs.lastModifiedTime().toMillis(), attrs.size());
	}

	@Override
	public String toString() {
		return "FileInfo[" + path + "][" + size + "]";
	}

	public String getPath() {
		return path;
	}

	public String getName() {
		return name;
	}

	/**
	 * Only the five-value constructor sets this Boolean; if it is null, an IllegalStateException
	 * is thrown instead of returning false.
	 */
	public boolean isDirectory() {
		if (isDirectory != null) {
			return isDirectory;
		}
		throw new IllegalStateException("Unknown attribute");
	}

	public long getLastModified() {
		return lastModified;
	}

	public long getSize() {
		return size;
	}

}
