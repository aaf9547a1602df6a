/*
 * Rejects files listed in convertToStub and paths that the IgnoredFiles rules ignore. With the
 * no-argument constructor both are null, so every path is accepted.
 */
package com.tordarel.commons.dirscanner;

import java.util.List;

public class ProjectFilesFilter implements FilesFilter {

	private IgnoredFiles ignoredFiles;
	private List<String> convertToStub;

	public ProjectFilesFilter() {
		// nothing to filter
	}
	
	public ProjectFilesFilter(IgnoredFiles ignoredFiles, List<String> convertToStub) {
		this.ignoredFiles = ignoredFiles;
		this.convertToStub = convertToStub;
	}

	@Override
	public boolean accept(String path, boolean isDirectory) {
		// Only non-directory entries are matched against convertToStub, and only by exact path
		// string.
		if(convertToStub != null && convertToStub.contains(path) && !isDirectory) {
			return false;
		}
		
		if(ignoredFiles != null && ignoredFiles.isIgnored(path, isDirectory)) {
			return false;
		}
        
		return true;
	}


}
