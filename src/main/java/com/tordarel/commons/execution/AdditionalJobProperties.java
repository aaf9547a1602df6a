package com.tordarel.commons.execution;

/**
 * Property key names for a job run. Changing a string value breaks any lookup that still uses the
 * old name.
 */
public class AdditionalJobProperties {
	/**
	 * Run ID property key.
	 */
	public static final String RUN_ID_PROPERTY_KEY = "RUN_ID";
	/**
	 * Parent run ID property key.
	 */
	public static final String PARENT_RUN_ID_PROPERTY_KEY = "PARENT_RUN_ID";
	/**
	 * Root run ID property key.
	 */
	public static final String ROOT_RUN_ID_PROPERTY_KEY = "ROOT_RUN_ID";
	/**
	 * Username property key.
	 */
	public static final String USERNAME_PROPERTY_KEY = "CLOVER_USERNAME";
	/**
	 * Sandbox code property key.
	 */
	public static final String SANDBOX_CODE_PROPERTY_KEY = "SANDBOX_CODE";
	/**
	 * Sandbox root property key.
	 */
	public static final String SANDBOX_ROOT_PROPERTY_KEY = "SANDBOX_ROOT";
	/**
	 * Graph file property key.
	 */
	public static final String GRAPH_FILE_PROPERTY_KEY = "GRAPH_FILE";
	/**
	 * Job file property key.
	 */
	public static final String JOB_FILE_PROPERTY_KEY = "JOB_FILE";
	/**
	 * Node ID property key.
	 */
	public static final String NODE_ID_PROPERTY_KEY = "NODE_ID";
}
