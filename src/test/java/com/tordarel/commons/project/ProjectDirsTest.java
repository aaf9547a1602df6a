/*
 * Checks the two fixed lists of folder constants, project and workspace, in order. It also checks
 * the subgraph path value and that TARGET_DIR belongs only to the workspace list.
 */
package com.tordarel.commons.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ProjectDirsTest {

    @Test
    void projectAndWorkspaceFolders() {
        assertEquals("[PROJECT, CONN_DIR, DATAIN_DIR, DATAOUT_DIR, DATATMP_DIR, GRAPH_DIR, SUBGRAPH_DIR, JOBFLOW_DIR, "
                + "DATA_SERVICE_DIR, LIB_DIR, LOOKUP_DIR, META_DIR, SEQ_DIR, TRANS_DIR]", ProjectDirs.getProjectDirs().toString());
        assertEquals("[PROJECT, DATAIN_DIR, DATAOUT_DIR, GRAPH_DIR, SOURCE_DIR, TARGET_DIR, JOB_DIR]", ProjectDirs.getWorkspaceDirs().toString());
        // SUBGRAPH_DIR's value is a path below the graph folder.
        assertEquals("graph/subgraph", ProjectDirs.SUBGRAPH_DIR.getValue());
        assertTrue(ProjectDirs.getWorkspaceDirs().contains(ProjectDirs.TARGET_DIR));
        assertFalse(ProjectDirs.getProjectDirs().contains(ProjectDirs.TARGET_DIR));
    }
}
