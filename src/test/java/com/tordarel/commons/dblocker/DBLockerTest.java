/*
 * Checks DBLocker against a shared in-memory H2 database. One node takes the DB_PATCHES lock, and
 * another node's lock call blocks on a separate thread until the first node unlocks. Along the way
 * the test checks re-locking by the holder, that only the holder can unlock, and the lock type
 * each query looks at.
 */
package com.tordarel.commons.dblocker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.DriverManager;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class DBLockerTest {

    /**
     * A named in-memory H2 database that DB_CLOSE_DELAY=-1 keeps alive between connections, so
     * every PatchLocker sees the same lock table.
     */
    private static final String URL = "jdbc:h2:mem:dblocker;DB_CLOSE_DELAY=-1";

    /**
     * A locker for the DB_PATCHES type on its own connection, with fixed log texts.
     * notifyWaitingForLock records the message and releases the latch, so the test knows the
     * locker has started waiting.
     */
    static class PatchLocker extends DBLocker {
        final CountDownLatch waiting = new CountDownLatch(1);
        String waitingMessage;

        PatchLocker(String node) throws Exception {
            super(node, DriverManager.getConnection(URL));
        }

        @Override
        protected DBLockType getType() {
            return DBLockType.DB_PATCHES;
        }

        @Override
        protected String waitingLogMessage(DBLock lock) {
            return "waiting for " + lock.getLockedBy();
        }

        @Override
        protected String unableLockLogMessage() {
            return "cannot lock";
        }

        @Override
        protected String unableUnlockLogMessage() {
            return "cannot unlock";
        }

        @Override
        protected String lockLogMessage() {
            return "locked";
        }

        @Override
        protected String unlockLogMessage() {
            return "unlocked";
        }

        @Override
        protected void notifyWaitingForLock(String message) {
            waitingMessage = message;
            waiting.countDown();
        }
    }

    @Test
    void secondNodeWaitsUntilTheFirstUnlocks() throws Exception {
        PatchLocker first = new PatchLocker("node1");
        PatchLocker second = new PatchLocker("node2");
        assertTrue(first.lock().isMyLock());
        assertTrue(first.lock().isMyLock(), "a node re-locking does not wait on itself");
        // node3 does not hold the lock, so its unlock leaves node1's lock in place.
        new PatchLocker("node3").unlock();
        assertEquals("node1", first.getActiveLock(DBLockType.DB_PATCHES).getLockedBy(), "only the holder unlocks");

        // lock blocks while node1 holds the lock, so it runs on another thread; the checked
        // DBLockException is wrapped to fit the supplier.
        CompletableFuture<DBLock> secondLock = CompletableFuture.supplyAsync(() -> {
            try {
                return second.lock();
            } catch (DBLockException e) {
                throw new CompletionException(e);
            }
        });
        // Waits up to 10 s for the waiting notification, then checks that node1 still holds the
        // lock and that no INSTALLERS lock exists.
        assertTrue(second.waiting.await(10, TimeUnit.SECONDS));
        assertEquals("waiting for node1", second.waitingMessage);
        assertEquals("node1", first.getActiveLock(DBLockType.DB_PATCHES).getLockedBy());
        assertNull(first.getActiveLock(DBLockType.INSTALLERS));

        // Once node1 unlocks, the blocked call completes with a lock held by node2.
        first.unlock();
        DBLock lock = secondLock.get(10, TimeUnit.SECONDS);
        assertEquals("node2", lock.getLockedBy());
        assertTrue(lock.isMyLock());
        second.unlock();
        // After node2 unlocks, a fresh locker sees no active lock.
        PatchLocker reader = new PatchLocker("node3");
        assertNull(reader.getActiveLock(DBLockType.DB_PATCHES));
        reader.closeConnection();
    }
}
