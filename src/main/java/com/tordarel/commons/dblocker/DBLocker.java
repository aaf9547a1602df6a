package com.tordarel.commons.dblocker;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is class for providing lock mechanism based of SQL implementation. It 
 * signs some of Clover system tasks as dependent on this lock.
 * <p>
 * If those actions happen (actions dependent on this was are triggered then 
 * they will wait, until will acquire this lock. This locker mechanism will 
 * ensure, that only one clover instance in cluster will modify internal clover
 * database when doing non-concurrent tasks (e.g patching, installation)
 */
public abstract class DBLocker {
	
	private static Log log = LogFactory.getLog(DBLocker.class);
    public static final String DBLOCKER_ENABLED_PROPERTY = "dblocker.enabled";
    public static final String DBLOCKER_DISABLED_MESSG = "System database locking is disabled by configuration property, "
            + "multiple cluster nodes may update the database in parallel.";
    public static final String DBLOCKER_NO_PATCHES_MESSG = "No new database patches were found.";
	
	private static final int WAITING_PERIOD = 3; // seconds
	
	private static final String LOCK_NAME_TABLE = "db_lock";
	private static final String SQL_CHECK_TABLE = "SELECT count(locked) AS num_rows FROM " + LOCK_NAME_TABLE;
	public static final int LOCKED_BY_COLUMN_SIZE = 255; // characters
	/**
	 * There is one row per DBLockType, unique by lock_type. locked is "1" when held and "0" when
	 * free; a node id must fit in LOCKED_BY_COLUMN_SIZE characters.
	 */
	private static final String SQL_CREATE_TABLE = "CREATE TABLE " + LOCK_NAME_TABLE 
			+ " (lock_type varchar(32) unique not null, lock_date varchar(64), locked varchar(1), locked_by varchar("
			+ LOCKED_BY_COLUMN_SIZE + "))";
	private static final String SQL_INSERT_LOCK = "INSERT INTO " + LOCK_NAME_TABLE + " VALUES (?,?,?,?)";
	/**
	 * Matches a free row, or one already held by this node, so a node re-locking does not wait on
	 * itself. Test and set happen in a single UPDATE.
	 */
	private static final String SQL_LOCK = "UPDATE " + LOCK_NAME_TABLE + " SET locked = ?, lock_date = ?, locked_by = ? "
	        + "WHERE lock_type = ? AND (locked = ? OR (locked = ? AND locked_by = ?))";
	/**
	 * Frees a held row of this type only when this node holds it.
	 */
	private static final String SQL_UNLOCK = "UPDATE " + LOCK_NAME_TABLE + " SET locked = ?, lock_date = ?, locked_by = ? "
			+ "WHERE locked = ? AND lock_type = ? AND locked_by = ?";
	private static final String SQL_ACTIVE_LOCK = "SELECT * FROM " + LOCK_NAME_TABLE;
	
	private static final int ONE_ROW = 1;
	private static final int NO_ROWS = 0;
	
	private static final String LOCKED = "1";
	
	/**
	 * NO_EXISTS also stands for a partly filled table and for any failed count query.
	 */
	enum TableState {NO_EXISTS, EMPTY, OK};
	
	private final Connection connection;
	private final String lockedBy;
	
	private DBLock lastLock = null;
	
	public DBLocker(String lockedBy, Connection connection) {
		this.connection = connection;
		this.lockedBy = lockedBy;
	}
	
	/**
	 * This methods will wait (blocking method) until the lock-{@link #getType()} will be 
	 * acquired. Then method finish and the action blocked by the lock can be performed. 
	 * Method will try acquire lock in defined periods. It will depended on
	 * the {@link DBLocker#WAITING_PERIOD} value.
	 * 
	 * CAUTION NOTICE: every lock attempt is transaction, it think of acquired lock as 
	 * common row in database. So can be only one for one type and can be stored only one lock. 
	 * So if same node has acquire lock this lock will be VALID in this node. 
	 * 
	 * @throws DBLockException if lock acquirement will fail for any reason
	 * @return acquired lock. It can be ignored because the method does not return until 
	 * lock is acquired. Fail via exception. 
	 */
	public DBLock lock() throws DBLockException {
		DBLock lock = null;
		try {
			
			while (true) {
			    // Set on every attempt because commit() and rollback() act only when auto-commit
			    // is off.
			    connection.setAutoCommit(false);
				lock = acquireLock();
				if (lock != null && lock.isMyLock()) {
					log.info(lockLogMessage());
					break;
				}

				// if lock is null or is not owned from current node
				if (lock != null && !lock.equals(lastLock)) {
					lastLock = lock;

					String message = waitingLogMessage(lock);
					log.info(message);
					notifyWaitingForLock(message);
				}

				// Interruption also ends up wrapped in DBLockException and stops the wait.
				TimeUnit.SECONDS.sleep(WAITING_PERIOD);
			}
		} catch (Exception e) {
			throw new DBLockException(unableLockLogMessage(), e);
		}
		return lock;
	}
	
	/**
	 * This methods will unlock lock: only locked lock also obtained lock can be 
	 * unlocked. The connection is closed afterwards.
	 *   
	 * @throws DBLockException if lock release will fail for any reason
	 */
	public void unlock() throws DBLockException {
		try {
			// The connection is closed even if release fails. A close failure is only logged, so
			// it cannot replace the release error.
			releaseLock();
		} catch(DBLockException e) {
			throw new DBLockException(unableUnlockLogMessage(), e);
		} finally {
			try {
				closeConnection();
			} catch (DBLockException e) {
				log.error(e);
			}
		}
	}
	
    /**
     * Closes the connection used by this locker.
     * 
     * @throws DBLockException 
     *             if the connection cannot be closed
     * @see Connection#close() 
     */
    public void closeConnection() throws DBLockException {
        try {
            connection.close();
        } catch (SQLException e) {
            throw new DBLockException("Unable to close SQL connection", e);
        }
    }
	
	/**
	 * Filters all rows in Java and returns null when the type is free. The finally rollback ends
	 * the read transaction between polls.
	 */
	public DBLock getActiveLock(DBLockType type) throws DBLockException {
		initTable();
		try (
			Statement statement = connection.createStatement();
			ResultSet rs = statement.executeQuery(SQL_ACTIVE_LOCK)
		) {
			while (rs.next()) {
				// there is at most one active lock for LockType
				if (type.name().equals(rs.getString("lock_type"))
						&& LOCKED.equals(rs.getString("locked"))) {
					
					return new DBLock(DBLockType.valueOf(rs.getString("lock_type")), rs.getString("lock_date"), lockedBy, rs.getString("locked_by"));
				}
			}
			
		} catch(SQLException e) {
			throw new DBLockException("Cannot obtain active DBLock for " + getType(), e);
		} finally {
			rollback();
		}
		
		return null;
	}
	
	/**
	 * @return a type of implemented lock.
	 */
	protected abstract DBLockType getType();

	/**
	 * @return a string that will be logged into log when some system task is 
	 * waiting for the lock and lock is locked (held) by other node.
	 */
	protected abstract String waitingLogMessage(DBLock lock);
	
	/**
	 * @return a string that will be logged into log if a problem is occurred during acquiring 
	 * the lock.
	 */
	protected abstract String unableLockLogMessage();
	
	/**
	 * @return a string that will be logged into log if a problem is occurred during releasing 
	 * the lock.
	 */
	protected abstract String unableUnlockLogMessage();
	
	/**
	 * @return a string that will be logged into log when lock is acquired
	 */
	protected abstract String lockLogMessage();
	
	/**
	 * @return a string that will be logged into log when lock is released 
	 */
	protected abstract String unlockLogMessage();
	
	/**
	 * Notifies somebody that the lock is held by another node and the task is waiting.
	 * Called whenever a new foreign lock is observed while waiting.
	 * By default nothing will be done. 
	 * 
	 * @param message the waiting message produced by {@link #waitingLogMessage(DBLock)}
	 */
	protected void notifyWaitingForLock(String message) {
		// do nothing by default
	}
	
	private DBLock acquireLock() throws DBLockException {
		int result = -1;
		initTable();
		log.debug("Try to obtain lock for " + getType());
		// Date.toString text must fit varchar(64); it is used only for display and DBLock
		// equality.
		String date = new Date().toString();
		
		// transaction starts
		try (PreparedStatement statement = connection.prepareStatement(SQL_LOCK)) {
			statement.setString(1, LOCKED);
			statement.setString(2, date);
			statement.setString(3, lockedBy);
			statement.setString(4, getType().name());
			// Parameters 5–7: the row is free ("0"), or held ("1") by this node.
			statement.setString(5, "0");
			statement.setString(6, LOCKED);
			statement.setString(7, lockedBy);
			result = statement.executeUpdate();
			commit();
		} catch (SQLException e) {
			rollback();
			throw new DBLockException("Cannot obtain lock for " + getType(), e);
		} 

		// No row was updated, so another node holds the lock; its row is read for the waiting
		// message.
		if (result == NO_ROWS) {
			log.debug("No rows have been updated");
			return getActiveLock();
		} 
		
		if (result == ONE_ROW) {
			return new DBLock(getType(), date, lockedBy, lockedBy);
		} 
		
		// lock_type is unique, so a count above one means the table does not have the expected
		// schema.
		throw new DBLockException("Inconsistent table " + LOCK_NAME_TABLE + ". It contains more than one row.");
	}
	
	private void releaseLock() throws DBLockException {
		// transaction starts
		int result = -1;
		// A release that updates zero rows, because the lock was already free or another node holds
		// it, passes silently.
		try (PreparedStatement statement = connection.prepareStatement(SQL_UNLOCK)) {
			statement.setString(1, "0");
			statement.setString(2, null);
			statement.setString(3, null);
			statement.setString(4, LOCKED);
			statement.setString(5, getType().name());
			statement.setString(6, lockedBy);
			result = statement.executeUpdate();
			commit();
			
			// more than one updated row is an error
			if (result != ONE_ROW) {
				if (result > 1) {
					rollback();
					throw new DBLockException(result + " rows have been updated but expected count is only one.");
				}
			} else {
				log.info(unlockLogMessage());
			}
		} catch (SQLException e) {
			rollback();
			throw new DBLockException(e);
		} 
		// transaction ends
	}
	
	private DBLock getActiveLock() throws DBLockException {
		return getActiveLock(getType());
	}
	
	/**
	 * Runs before every lock attempt and active-lock read; for a complete table it costs one count
	 * query.
	 */
	private void initTable() throws DBLockException {
		TableState state = checkTable();
		
		if (TableState.NO_EXISTS == state) {
			createTable();
		} 

		// Both EMPTY and NO_EXISTS insert only the missing rows, so a DBLockType added later gets
		// its row on next use.
		if (TableState.OK != state) {
		    insertLockRows();
		}
	}  
	
	/**
	 * Failures are swallowed because another node may have created the table; insertLockRows then
	 * reports any real problem.
	 */
	private void createTable() {
		try(Statement statement = connection.createStatement()) {
			statement.execute(SQL_CREATE_TABLE);
			
			log.debug(LOCK_NAME_TABLE + " table has been created");
			commit();
		} catch (SQLException e) {
			// create table can fail if table exists or other node creates the table in the same time
			rollback();
			log.debug("Cannot create " + LOCK_NAME_TABLE + " table", e);
		} catch (DBLockException e) {
		    rollback();
            log.debug("Cannot create " + LOCK_NAME_TABLE + " table", e);
		}
	}
	
	private void insertLockRows() throws DBLockException {
	    Set<String> existingLocks = getExistingLocks();
		try (PreparedStatement statement = connection.prepareStatement(SQL_INSERT_LOCK)) {
			for (DBLockType lockType : getLocksWithout(existingLocks)) {
				statement.setString(1, lockType.name());
				statement.setString(2, null);
				statement.setString(3, "0");
				statement.setString(4, null);				
				statement.addBatch();
			}
			statement.executeBatch();
			commit();
			
			log.debug("Rows to " + LOCK_NAME_TABLE + " has been added");
		} catch (SQLException e) {
			rollback();
			// Another node may insert the same rows at the same time and break lock_type
			// uniqueness; that is accepted if the table ends up complete.
			TableState state = checkTable();
			
			// the failed insert is ignored if the table is complete anyway
			if (TableState.OK != state) {
				throw new DBLockException("Cannot insert rows to " + LOCK_NAME_TABLE, e);
			}
		}
	}
	
	private Set<String> getExistingLocks() throws DBLockException {
	    Set<String> existingLocks = new HashSet<>();
	    try (
            Statement statement = connection.createStatement();
            ResultSet rs = statement.executeQuery(SQL_ACTIVE_LOCK)
        ) {
            while (rs.next()) {
                existingLocks.add(rs.getString("lock_type"));
            }
            
            return existingLocks;
        } 
	    catch (SQLException e) {
	        throw new DBLockException("Cannot read locks from " + LOCK_NAME_TABLE, e);
	    }
	}
	
	/**
	 * The count of locked values is compared with the number of DBLockType values; inserted rows
	 * carry "0", so every row is counted.
	 */
	private TableState checkTable() {
		try (
				Statement statement = connection.createStatement();
				ResultSet resultSet = statement.executeQuery(SQL_CHECK_TABLE)
		) {
			resultSet.next();
			int rowCount = resultSet.getInt(1);
			
			if (rowCount == getLocks().length) {
				return TableState.OK;
			}
			if (rowCount == 0) {
				log.debug(LOCK_NAME_TABLE + " table exists but is empty");
				return TableState.EMPTY;
			}
	    } catch(SQLException e) {
	        log.debug("Select from " + LOCK_NAME_TABLE 
	                        + " table failed", e);
        } finally {
            // The rollback ends the read, or an aborted transaction after a failed query, before
            // the next statement runs.
            rollback();
        }
	    return TableState.NO_EXISTS;
	}
	
	private void commit() throws DBLockException {
	    try{
            // Under auto-commit each statement is already committed and JDBC forbids commit().
            if (!connection.getAutoCommit()) {
                connection.commit();
            }
        } catch (SQLException e) {
            throw new DBLockException(e);
        } 
	}
	
	private void rollback() {
		try {
			// Never throws and only logs, so it can run in catch and finally blocks without hiding
			// the original error.
			if (!connection.getAutoCommit() && !connection.isClosed()) {
				connection.rollback();
			}
		} catch (SQLException e) {
			log.debug("Cannot roll back transaction", e);
		}
	}
	
	private DBLockType[] getLocks() {
	    return DBLockType.values();
	}
	
	private Set<DBLockType> getLocksWithout(Set<String> excludingLock){
	    return Arrays.stream(DBLockType.values())
	                    .filter(lockType -> !excludingLock.contains(lockType.name()))
	                    .collect(Collectors.toSet());
	}
}
