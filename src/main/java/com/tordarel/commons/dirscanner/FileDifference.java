/*
 * Pairs the client and server FileInfo for one path that differs; a side is null when the path
 * exists in only one index.
 */
package com.tordarel.commons.dirscanner;

public class FileDifference {
	
	protected FileInfo clientFile;
	protected FileInfo serverFile;

	public FileDifference(FileInfo clientFile, FileInfo serverFile) {
		this.clientFile = clientFile;
		this.serverFile = serverFile;
	}

	public FileInfo getClientFile() {
		return clientFile;
	}

	public FileInfo getServerFile() {
		return serverFile;
	}

}
