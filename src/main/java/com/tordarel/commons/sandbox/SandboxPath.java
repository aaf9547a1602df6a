/*
 * Holds a path split into a sandbox code and a path relative to it, both derived by
 * SandboxPathUtils from a full path given whole or as parent plus name. The full path is rebuilt
 * from those two parts on demand, and parent, name and string form all derive from it.
 */
package com.tordarel.commons.sandbox;

public class SandboxPath {

	public static final String SEPARATOR = "/";
	
	private String sandboxCode;
	
	private String path;
	
	public SandboxPath(String fullPath) {
		
		init(fullPath);
	}
	
	public SandboxPath(String parent, String name) {
		
		if (!SandboxPathUtils.isPathValid(parent)) {
			throw new IllegalArgumentException("Parent path invalid: " + parent);
		}
		if (name == null) {
			throw new IllegalArgumentException("Name is null");
		}
		// A separator is allowed only as the name's last character: "dir/" passes, while "a/b"
		// fails.
		if (name.contains(SEPARATOR) && name.indexOf(SEPARATOR) < name.length() - 1) {
			throw new IllegalArgumentException("Name cannot contain the separator");
		}
		
		// An empty parent gets no separator, so parent "" and name "x" give "x", while "a" and "b"
		// give "a/b".
		if (!parent.endsWith(SEPARATOR) && parent.length() > 0) {
			parent += SEPARATOR;
		}
		
		init(parent + name);
	}
	
	private void init(String fullPath) {
		
		sandboxCode = SandboxPathUtils.getSandboxCode(fullPath);
		path = SandboxPathUtils.getRelativePath(fullPath);
	}
	
	public String getSandboxCode() {
		
		return sandboxCode;
	}
	
	public String getPath() {
		
		return path;
	}
	
	public String getFullPath() {
		
		// With sandbox code "s1", an empty path gives "/s1" and path "d/f" gives "/s1/d/f".
		if (sandboxCode == null) {
			return path;
		} else if (path.equals("")) {
			return SEPARATOR + sandboxCode;
		} else {
			return SEPARATOR + sandboxCode + SEPARATOR + path;
		}
	}

	public String getParentPath() {
		
		return SandboxPathUtils.getParentPath(getFullPath());
	}

	public String getName() {
		
		return SandboxPathUtils.getName(getFullPath());
	}
	
	public String toString() {
		
		return getFullPath();
	}

	/**
	 * Equality and hash both use only the two parts, and each treats null as a value.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((path == null) ? 0 : path.hashCode());
		result = prime * result + ((sandboxCode == null) ? 0 : sandboxCode.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SandboxPath other = (SandboxPath) obj;
		if (path == null) {
			if (other.path != null)
				return false;
		} else if (!path.equals(other.path))
			return false;
		if (sandboxCode == null) {
			if (other.sandboxCode != null)
				return false;
		} else if (!sandboxCode.equals(other.sandboxCode))
			return false;
		return true;
	}
	
	
}
