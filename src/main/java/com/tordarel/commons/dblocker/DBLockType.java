package com.tordarel.commons.dblocker;

/**
 * System tasks where lock via DBLocker can be acquired. 
 */
public enum DBLockType { DB_PATCHES, INSTALLERS, JGROUPS_INITIALIZATION, PROFILER }
