/*
 * Holds one snapshot of a lock row: its type, date string, the asking node (locker) and the
 * holding node (lockedBy). DBLocker builds it after a successful update or by reading the active
 * row, then compares it with the last lock it saw so that it logs and notifies only on a change.
 */
package com.tordarel.commons.dblocker;

import java.util.Objects;

public final class DBLock {

    private String locker;
    private DBLockType lockType;
    private String lockDate;
    private String lockedBy;

    public DBLock(DBLockType lockType, String lockDate, String locker, String lockedBy) {
        this.lockType = lockType;
        this.lockDate = lockDate;
        this.locker = locker;
        this.lockedBy = lockedBy;
    }

    public DBLockType getLockType() {
        return lockType;
    }
    
    public String getLockDate() {
        return lockDate;
    }

    public String getLockedBy() {
        return lockedBy;
    }
    
    public String getLocker() {
        return locker;
    }
    
    /**
     * True only when the holder equals the asking node; a null lockedBy throws
     * NullPointerException, while a null locker just gives false.
     */
    public boolean isMyLock() {
        return lockedBy.equals(locker);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("DBlock - ");
        builder.append("Locker: " + locker);
        builder.append(", lockType: " + lockType);
        builder.append(", lockDate: " + lockDate);
        builder.append(", lockedBy: " + lockedBy);
        return builder.toString();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        
        DBLock lock = (DBLock) obj;
        
        // Compares all four fields null-safely, so a new date or holder makes DBLocker treat the
        // lock as newly observed.
        return Objects.equals(locker, lock.getLocker()) 
                        && Objects.equals(lockedBy, lock.getLockedBy())
                        && Objects.equals(lockType, lock.getLockType())
                        && Objects.equals(lockDate, lock.getLockDate());
        
    }
    
    @Override
    public int hashCode() {
        // Mixes the same four fields as equals, using 0 for null, so equal locks get equal hashes.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((locker == null) ? 0 : locker.hashCode());
        result = prime * result + ((lockedBy == null) ? 0 : lockedBy.hashCode());
        result = prime * result + ((lockType == null) ? 0 : lockType.hashCode());
        result = prime * result + ((lockDate == null) ? 0 : lockDate.hashCode());
        return result;
    }
}
