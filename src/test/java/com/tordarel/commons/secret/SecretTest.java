/*
 * Checks secret keys built from a manager name and a secret name: the string form joins them with
 * a slash, and equality and hash codes use both parts in order, even when the name is null.
 */
package com.tordarel.commons.secret;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class SecretTest {

    @Test
    void keysNameManagerAndSecret() {
        assertEquals("vault/db", SecretUtils.createSecretKey("vault", "db"));
        assertEquals(new SecretKey("vault", "db"), new SecretKey("vault", "db"));
        assertEquals(new SecretKey("vault", null).hashCode(), new SecretKey("vault", null).hashCode());
        assertNotEquals(new SecretKey("vault", "db"), new SecretKey("db", "vault"));
    }
}
