/*
 * Checks that a sandbox path splits into a sandbox code and a path inside that sandbox, and that
 * the static helpers count depth, detect paths that climb above the sandbox root and join path
 * parts.
 */
package com.tordarel.commons.sandbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SandboxPathTest {

    @Test
    void pathSplitsIntoCodeAndRelativePath() {
        SandboxPath path = new SandboxPath("/sb/dir/file.txt");
        assertEquals("sb", path.getSandboxCode());
        assertEquals("dir/file.txt", path.getPath());
        assertEquals("/sb/dir", path.getParentPath());
        assertEquals("file.txt", path.getName());
        // A trailing slash is kept in the relative part, and the two-argument constructor must
        // build a path equal to the one parsed from the joined string.
        assertEquals(new SandboxPath("/sb/dir/"), new SandboxPath("/sb", "dir/"));
        assertEquals("/sb", new SandboxPath("/sb/dir").getParentPath());
        // A path holding only the sandbox code has no parent, so null is expected here rather than
        // an empty string.
        assertNull(new SandboxPath("/sb").getParentPath());
        assertEquals("a", new SandboxPath("", "a").getFullPath());
        // Both argument pairs must be refused with IllegalArgumentException, so any change to how
        // either part is validated shows up here.
        assertThrows(IllegalArgumentException.class, () -> new SandboxPath("//x", "a"));
        assertThrows(IllegalArgumentException.class, () -> new SandboxPath("/sb", "a/b"));
    }

    @Test
    void depthCountsParentSteps() {
        // The expected depth of 2 means the "." segment and the trailing backslash add nothing to
        // the count.
        assertEquals(2, SandboxPathUtils.getDepth("a/./b\\"));
        assertEquals(0, SandboxPathUtils.getDepth(""));
        // "a" goes down one level and the two ".." steps go up two, so the path ends one level
        // above the root and must count as outside.
        assertTrue(SandboxPathUtils.isOutsideSandbox("a/../../b"));
        assertEquals("/sb/a/b", SandboxPathUtils.getFullPath("sb", "/a/b"));
        assertEquals("p/q", SandboxPathUtils.getPath("p/", "q"));
    }
}
