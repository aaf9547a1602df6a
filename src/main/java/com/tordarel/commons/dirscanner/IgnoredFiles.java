/*
 * Decides whether a relative path is excluded, using gitignore-style rules that JGit's IgnoreNode
 * parses from a text script. The script and the parsed node are replaced together by doInit, and
 * addIgnored appends a line and reparses, so the public methods synchronize on the instance.
 */
package com.tordarel.commons.dirscanner;

import com.tordarel.commons.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.eclipse.jgit.ignore.IgnoreNode;

public class IgnoredFiles {
	
	
	private String ignoredFilesString;
	private IgnoreNode ignoreNode;

	public IgnoredFiles(String ignoredFiles) {
		this.ignoredFilesString = ignoredFiles;
		doInit(ignoredFiles);
	}

	synchronized public void doInit(String ignoredFiles) {
		ignoreNode = new IgnoreNode();
		// A null or empty script leaves a fresh node with no rules, so only the .project check can
		// ignore anything.
		if (!StringUtils.isEmpty(ignoredFiles)) {
			try {
				ignoreNode.parse(new ByteArrayInputStream(ignoredFiles.getBytes(StandardCharsets.UTF_8)));
			} catch (IOException e) {
				// never happens in memory
				throw new RuntimeException(e);
			}
		}
	}

	synchronized public boolean isIgnored(String path, boolean isDirectory) {
		// by default, we will not sent .project files to project explorer
		if (".project".equals(path)) {
			return true;
		}
		
		// if parent path is ignored then path should be ignored as well
		// because negation (!) could create situation where this is not valid.
		String parentDirectoryPath = getParentPath(path);
		// The recursion checks each ancestor in turn, e.g. for a/b/c.txt it checks a/b, then a. An
		// ignored ancestor wins even when a negation rule would re-include the child.
		if (parentDirectoryPath != null && isIgnored(parentDirectoryPath, true)) {
			return true;
		}
		
		return ignoreNode.isIgnored(path, isDirectory) == IgnoreNode.MatchResult.IGNORED;
	}

	private String getParentPath(String path) {
		int lastSlash = path.lastIndexOf("/");
		if(lastSlash == -1) {
			return null;
		}
		return path.substring(0, lastSlash);
	}

	synchronized public boolean hasScript() {
		return ignoredFilesString != null;
	}

	synchronized public String getScript() {
		return ignoredFilesString;
	}
	
	@Override
	synchronized public String toString() {
		return ignoredFilesString;
	}

	synchronized public void addIgnored(String string) {
		StringBuilder sb = new StringBuilder();
		if(ignoredFilesString != null) {
			sb.append(ignoredFilesString);
		}
		// A newline is added only if the existing text lacks one, so appending "build/" to "*.log"
		// gives "*.log\nbuild/\n".
		if(ignoredFilesString != null && !ignoredFilesString.endsWith("\n")) {
			sb.append("\n");
		}
		sb.append(string).append("\n");
		ignoredFilesString = sb.toString();
		doInit(ignoredFilesString);
	}
	

}
