/*
 * Defines named project directories, each a ProjectDir with a display label, the property name it
 * is known by, a default relative path and a description, plus two fixed groupings of them. Both
 * lists are filled in static initializers and returned as the same list objects, so every caller
 * sees changes made through them, and addProjectDir appends to the project list only. The
 * directory constants are shared instances whose value starts at the default and changes through
 * setValue, so a change shows up in every list holding that constant.
 */
package com.tordarel.commons.project;

import java.util.ArrayList;
import java.util.List;

/**
 * Standard subdirectories of project and workspace
 */
public class ProjectDirs {
	
	public static final String DEFAULT_PARAMS_FILE = "workspace.prm";

	public static final String WRANGLER_WORKSPACE_FILE = "workspace.wrangler";

	/**
	 * Label, property name and default are fixed at construction; only the current value can be
	 * changed.
	 */
	public static class ProjectDir {
		
		private final String label;
		private final String propertyName;
		private final String defaultValue;
		private String value;
		private String description;
		
		public ProjectDir(String label, String propertyName, String defaultValue, String description) {
			this.label = label;
			this.propertyName = propertyName;
			this.defaultValue = defaultValue;
			// Until setValue is called, getValue returns the default.
			this.value = defaultValue;
			this.description = description;
		}

		/**
		 * @return the label
		 */
		public String getLabel() {
			return label;
		}

		/**
		 * @return the propertyName
		 */
		public String getPropertyName() {
			return propertyName;
		}

		/**
		 * @return the defaultValue
		 */
		public String getDefaultValue() {
			return defaultValue;
		}
		
		/**
		 * @return the current value
		 */
		public String getValue() {
			return value;
		}
		
		/**
		 * @param value sets new current value
		 */
		public void setValue(String value) {
			this.value = value;
		}
		
		/**
		 * @return the description
		 */
		public String getDescription() {
			return description;
		}

		@Override
		public String toString() {
			// Returns the property name, such as CONN_DIR, so printing a list of directories shows
			// property names rather than labels.
			return getPropertyName();
		}
		
	}
	
	/**
	 * Its default is the empty path, and it is the first entry of both lists.
	 */
	public static final ProjectDir PROJECT_DIR = new ProjectDir("Project workspace directory", "PROJECT", "", "Project root path");

	public static final ProjectDir CONN_DIR = new ProjectDir("Connections", "CONN_DIR", "conn", "Default folder for external connections");
	public static final ProjectDir DATAIN_DIR = new ProjectDir("Input data", "DATAIN_DIR", "data-in", "Default folder for input data files"); 
	public static final ProjectDir DATAOUT_DIR = new ProjectDir("Output data", "DATAOUT_DIR", "data-out", "Default folder for output data files"); 
	public static final ProjectDir DATATMP_DIR = new ProjectDir("Temporary data", "DATATMP_DIR", "data-tmp", "Default folder for temporary data files"); 
	public static final ProjectDir GRAPH_DIR = new ProjectDir("Graph", "GRAPH_DIR", "graph", "Default folder for transformation graphs (grf)");
	/**
	 * The default names a path inside the graph default, but it is a plain string, so changing
	 * GRAPH_DIR's value leaves this value as it is.
	 */
	public static final ProjectDir SUBGRAPH_DIR = new ProjectDir("Subgraph", "SUBGRAPH_DIR", "graph/subgraph","Default folder for transformation subgraphs (sgrf)");
	public static final ProjectDir JOBFLOW_DIR = new ProjectDir("Jobflow", "JOBFLOW_DIR", "jobflow","Default folder for jobflows (jbf)");
	public static final ProjectDir DATA_SERVICE_DIR = new ProjectDir("Data Service REST Job", "DATA_SERVICE_DIR", "data-service","Default folder for Data Service REST Jobs (rjob)");
	public static final ProjectDir LIB_DIR = new ProjectDir("Libraries", "LIB_DIR", "lib", "Default folder for java libraries (*.jar)");
	public static final ProjectDir LOOKUP_DIR = new ProjectDir("Lookup", "LOOKUP_DIR", "lookup", "Default folder for external lookup tables");
	public static final ProjectDir META_DIR = new ProjectDir("Metadata", "META_DIR", "meta", "Default folder for external metadata (fmt)");
	public static final ProjectDir SEQ_DIR = new ProjectDir("Seqeuences", "SEQ_DIR", "seq", "Default folder for external sequences (seq)");
	public static final ProjectDir TRANS_DIR = new ProjectDir("Transformations", "TRANS_DIR", "trans", "Default folder for java and CTL transformations");
	
	/**
	 * These three appear only in the workspace list, never in the project list.
	 */
	public static final ProjectDir SOURCE_DIR = new ProjectDir("Source", "SOURCE_DIR", "source", "Default folder for wrangler data sources");
	public static final ProjectDir TARGET_DIR = new ProjectDir("Target", "TARGET_DIR", "target", "Default folder for wrangler data targets");
	public static final ProjectDir JOB_DIR = new ProjectDir("Job", "JOB_DIR", "job", "Default folder for wrangler jobs");

	
	/**
	 * Holds fourteen entries in the order added below, from PROJECT_DIR to TRANS_DIR.
	 */
	private static List<ProjectDir> projectDirs = new ArrayList<>();
	static {
		projectDirs.add(PROJECT_DIR);
		projectDirs.add(CONN_DIR); 
		projectDirs.add(DATAIN_DIR);
		projectDirs.add(DATAOUT_DIR);
		projectDirs.add(DATATMP_DIR);
		projectDirs.add(GRAPH_DIR);
		projectDirs.add(SUBGRAPH_DIR);
		projectDirs.add(JOBFLOW_DIR);
		projectDirs.add(DATA_SERVICE_DIR);
		projectDirs.add(LIB_DIR);
		projectDirs.add(LOOKUP_DIR);
		projectDirs.add(META_DIR);
		projectDirs.add(SEQ_DIR);
		projectDirs.add(TRANS_DIR);
	}

	/**
	 * Holds seven entries; PROJECT_DIR, DATAIN_DIR, DATAOUT_DIR and GRAPH_DIR are the same objects
	 * as in the project list, so setValue on any of them affects both.
	 */
	private static List<ProjectDir> workspaceDirs = new ArrayList<>();
	static {
		workspaceDirs.add(PROJECT_DIR);
		workspaceDirs.add(DATAIN_DIR);
		workspaceDirs.add(DATAOUT_DIR);
		workspaceDirs.add(GRAPH_DIR);
		workspaceDirs.add(SOURCE_DIR);
		workspaceDirs.add(TARGET_DIR);		
		workspaceDirs.add(JOB_DIR);
	}
	
	/**
	 * Returns the list itself, so adding or removing entries through it changes what every later
	 * caller gets.
	 */
	public static List<ProjectDir> getProjectDirs() {
		return projectDirs;
	}

	public static List<ProjectDir> getWorkspaceDirs() {
		return workspaceDirs;
	}

	/**
	 * Duplicates are not checked, so adding the same directory twice lists it twice.
	 */
	public static void addProjectDir(ProjectDir dir) {
		projectDirs.add(dir);
	}
}
