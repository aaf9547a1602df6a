package com.tordarel.commons.dirscanner;

import java.io.Serializable;
import java.util.Map;

/**
 * This class contains all {@link FileInfo} which are presented under
 * given directory path.
 * By default, {@link DirectoryIndex} is always associated with particular directory in 
 * filesystem, but there can be directory indexes with different meaning.
 */
public class DirectoryIndex<T extends FileInfo> implements Serializable {
	
	private static final long serialVersionUID = -5178411310901060742L;

	protected int version = 1;

	/**
	 * Milliseconds since the epoch, taken when the index is constructed.
	 */
	protected long createTime = System.currentTimeMillis();

    /**
     * Stays null until setFiles is called. The index keeps the caller's map itself, so later
     * changes to that map show up here.
     */
    protected Map<String, T> files = null;

    public void setFiles(Map<String, T> fm) {
		files = fm;
    }
    
    public Map<String, T> getFiles() {
		return files;
    }

	@Override
	public String toString() {
		return "DirectoryIndex[" + files + "]";
	}

}
