package com.tordarel.commons.sandbox;

import com.tordarel.commons.utils.StringUtils;

import java.util.regex.Pattern;

public class SandboxPathUtils {
	
    private static final Pattern PATTERN = Pattern.compile("/|\\\\");
	
	/**
	 * Computes depth based on "/" characters in path.
	 * If the result is negative, it means that the path indicates outside sandbox.
	 * 
	 * @param Relative path within sandbox
	 * @return depth
	 */
    public static int getDepth(String path) {
        if (StringUtils.isEmpty(path)) {
            return 0;
        }

        String[] pathElements = PATTERN.split(path);
        int level = 0;
        for (String pathElement : pathElements) {
            if (".".equals(pathElement) || pathElement.trim().length() == 0) {
                continue;
            } else if ("..".equals(pathElement)) {
                --level;
            } else {
                ++level;
            }
            if (level < 0) {
                break;
            }
        }
        return level;
    }
    
	public static boolean isOutsideSandbox(String relativePath) {
		return getDepth(relativePath) < 0;
	}
    
    private static void testFullPath(String fullPath) {
        if (fullPath == null) {
            throw new IllegalArgumentException("Path is null");
        }
        if (fullPath.startsWith("/")) {
	        int rootSlash = fullPath.indexOf("/", 1);
	        if (rootSlash == 1) {
	        	throw new IllegalArgumentException("Sandbox code empty: " + fullPath);
	        }
        }
    }
    
    public static boolean isPathValid(String fullPath) {
        try {
        	testFullPath(fullPath);
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
    }
    
    /**
     * Extracts sandbox code out of path.
     * @param Absolute path starting with sandbox code (prefixed with "/")
     * @return sandbox code
     */
    public static String getSandboxCode(String fullPath) {
    	testFullPath(fullPath);
    	if (fullPath.startsWith("/")) {
    		int rootSlash = fullPath.indexOf("/", 1);
    		if (rootSlash == -1) {
    			return fullPath.substring(1);
    		} else {
    			return fullPath.substring(1, rootSlash);
    		}
    	} else {
    		return null;
    	}
    }

    /**
     * Extracts relative path out of absolute path containing sandbox code.
     * @param Absolute path starting with sandbox code (prefixed with "/")
     * @return relative path within sandbox
     */
    public static String getRelativePath(String fullPath) {
    	testFullPath(fullPath);
    	if (fullPath.startsWith("/")) {
    		int rootSlash = fullPath.indexOf("/", 1);
    		if (rootSlash == -1) {
    			return "";
    		}
    		
    		String result = fullPath.substring(rootSlash + 1);
    		if (result.endsWith("/")) {
    			result = result.substring(0, result.length() - 1);
    		}
    		return result;
    	} else {
    		if (fullPath.endsWith("/")) {
    			fullPath = fullPath.substring(0, fullPath.length() - 1);
    		}
    		// relative path
    		return fullPath;
    	}
    }

    public static String getFullPath(String sandboxCode, String relativePath) {
    	if (sandboxCode == null || sandboxCode.equals("")) {
    		throw new IllegalArgumentException("Sandbox code is null");
    	}
    	if (relativePath == null) {
    		throw new IllegalArgumentException("Relative path is null");
    	}
    	if (sandboxCode.contains("/")) {
    		throw new IllegalArgumentException("Sandbox code contains the directory separator: " + sandboxCode);
    	}
    	if (relativePath.startsWith("/")) {
    		relativePath = relativePath.substring(1);
    	}
    	return "/" + sandboxCode + "/" + relativePath;
    }

    /**
     * Extracts absolute path of parent directory out of absolute (i.e. containing information about sandbox prefixed with "/") path.
     * @param Absolute path
     * @return Absolute parent path
     */
    public static String getParentPath(String fullPath) {
    	testFullPath(fullPath);
    	String relativePath = getRelativePath(fullPath);
    	if (relativePath.equals("")) {
    		// the sandbox root has no parent folder
    		return null;
    	} else {
    		int separatorIndex = relativePath.lastIndexOf("/");
    		if (separatorIndex == - 1) {
    			// parent is the root
    			if (fullPath.startsWith("/")) {
    				return "/" + getSandboxCode(fullPath);
    			} else {
    				return "";
    			}
    		} else {
    			// parent relative path
    			String parentRelativePath = relativePath.substring(0, separatorIndex);
    			if (fullPath.startsWith("/")) {
    				return "/" + getSandboxCode(fullPath) + "/" + parentRelativePath;
    			} else {
    				return parentRelativePath;
    			}
    		}
    		
    	}
    }
    
    /**
     * Extracts name of the folder or file out of the absolute or relative path.
     * @param path Absolute or relative path
     * @return File name or folder name
     */
    public static String getName(String fullPath) {
    	String relativePath = getRelativePath(fullPath);
    	int separatorIndex = relativePath.lastIndexOf("/");
		if (separatorIndex == - 1) {
			// parent is the root
			return relativePath;
		} else {
			return relativePath.substring(separatorIndex + 1, relativePath.length());
		}
    }
    
    /**
     * Parent path and relative item path -> child path
     * @param parentPath
     * @param item
     * @return parentPath + "/" + item or parentPath + item according to slash on start and end
     */
	public static String getPath(final String parentPath, final String item) {
		String path = parentPath;
		if (!path.endsWith("/") && !item.startsWith("/")) {
			path += "/";
		}
		path += item;
		return path;
	}

}
