/*
 * Checks that DirScanner indexes a folder tree under the ignore rules and compares two indexes.
 * Only new and changed files are listed, with their client and server sides. It also checks how
 * IgnoredFiles treats negated children of ignored folders and how ProjectFilesFilter treats stub
 * names.
 */
package com.tordarel.commons.dirscanner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DirScannerTest {

    @Test
    void indexWithIgnoreRulesAndItsDifference(@TempDir Path root) throws Exception {
        Files.writeString(root.resolve("a.txt"), "a");
        Files.writeString(root.resolve("b.log"), "b");
        Files.createDirectories(root.resolve("sub/build"));
        Files.writeString(root.resolve("sub/c.txt"), "c");
        Files.writeString(root.resolve("sub/build/d.txt"), "d");
        // Ignores *.log files and any build folder; the empty list names no stub files.
        ProjectFilesFilter filter = new ProjectFilesFilter(new IgnoredFiles("*.log\nbuild/"), Collections.emptyList());
        DirScanner<FileInfo> scanner = DirScanner.getDefault();

        DirectoryIndex<FileInfo> before = scanner.createCurrentIndex(root.toString(), filter);
        // Keys are relative paths with / separators in this order; the sub folder itself is
        // listed, while b.log and sub/build are not.
        assertEquals(Arrays.asList("a.txt", "sub", "sub/c.txt"), Arrays.asList(before.getFiles().keySet().toArray()));

        Files.writeString(root.resolve("a.txt"), "changed");
        Files.writeString(root.resolve("e.txt"), "e");
        DirectoryIndex<FileInfo> after = scanner.createCurrentIndex(root.toString(), filter);
        // Only the changed a.txt and the new e.txt differ. e.txt has no server side, and a.txt's
        // client side has the new size, 7 bytes for "changed".
        Map<String, FileDifference> diff = scanner.compare(after, before);
        assertEquals(Arrays.asList("a.txt", "e.txt"), Arrays.asList(diff.keySet().toArray()));
        assertNull(diff.get("e.txt").getServerFile());
        assertEquals(7, diff.get("a.txt").getClientFile().getSize());
    }

    @Test
    void ignoredParentHidesNegatedChildren() {
        // The ignored folder out/ still hides out/keep.txt despite the ! rule. .project is ignored
        // with no rule naming it, and addIgnored adds a rule afterwards.
        IgnoredFiles ignored = new IgnoredFiles("out/\n!out/keep.txt");
        assertTrue(ignored.isIgnored("out/keep.txt", false));
        assertTrue(ignored.isIgnored(".project", false));
        assertFalse(ignored.isIgnored("src/a.txt", false));
        ignored.addIgnored("src/");
        assertTrue(ignored.isIgnored("src/a.txt", false));
        // With no ignore rules and stub.txt named, the path is refused when the second argument is
        // false and accepted when it is true.
        ProjectFilesFilter stubs = new ProjectFilesFilter(null, Arrays.asList("stub.txt"));
        assertFalse(stubs.accept("stub.txt", false));
        assertTrue(stubs.accept("stub.txt", true));
    }
}
