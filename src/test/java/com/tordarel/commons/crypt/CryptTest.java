/*
 * Checks DigestAuthorizer tokens, the Hashes.hash128 output and the Base64 helper. Token tests fix
 * the clock and move it forward, so expiry is exact to the millisecond. Altered, foreign or
 * malformed tokens give null, and only an expired token throws.
 */
package com.tordarel.commons.crypt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class CryptTest {

    /**
     * Returns a fixed time that the test moves by hand, so expiry is checked without sleeping.
     */
    static class ClockedAuthorizer extends DigestAuthorizer {
        long now = 1_700_000_000_000L;

        ClockedAuthorizer(int validitySeconds) {
            super("key".getBytes(StandardCharsets.UTF_8), "SHA-256", 16, validitySeconds, "UTF-8");
        }

        @Override
        protected long getCurrentTime() {
            return now;
        }
    }

    @Test
    void tokenIsVerifiedAndExpires() throws Exception {
        ClockedAuthorizer authorizer = new ClockedAuthorizer(3600);
        String token = authorizer.generateToken("user:42");
        assertEquals("user:42", authorizer.verifyToken(token));
        // Exactly 3600 s later the token still verifies; 1000 ms more puts it 1 second past
        // expiry, which the message reports.
        authorizer.now += 3600_000L;
        assertEquals("user:42", authorizer.verifyToken(token));
        authorizer.now += 1000L;
        assertEquals("token expired for 1 seconds", assertThrows(InvalidTokenException.class, () -> authorizer.verifyToken(token)).getMessage());
    }

    @Test
    void tamperedOrForeignTokensAreRejected() throws Exception {
        DigestAuthorizer authorizer = new ClockedAuthorizer(-1);
        String token = authorizer.generateToken("user");
        byte[] raw = Base64.decode(token);
        // Changing the first byte of the decoded token makes verification return null rather than
        // throw.
        raw[0] = 'x';
        assertNull(authorizer.verifyToken(Base64.encodeBytes(raw, false)));
        // Text that is not Base64, a payload too short to hold a digest, and a token checked under
        // another key all give null.
        assertNull(authorizer.verifyToken("not base64!"));
        assertNull(authorizer.verifyToken(Base64.encodeBytes("short".getBytes(StandardCharsets.UTF_8), false)));
        DigestAuthorizer otherKey = new DigestAuthorizer("other".getBytes(StandardCharsets.UTF_8), "SHA-256", 16, -1, "UTF-8");
        assertNull(otherKey.verifyToken(token));
    }

    @Test
    void hash128IsHalfTheSha256() {
        assertEquals("uhaPz0FAXSKwYZZ6tP/yFQ==", Hashes.hash128("abc"));
    }

    @Test
    void base64BreaksLinesOnlyWhenAsked() {
        byte[] data = new byte[100];
        String broken = Base64.encodeBytes(data);
        // 100 bytes encode to 136 characters, so the MIME encoder breaks the line after the first
        // 76; decode removes the break again.
        assertEquals(76, broken.indexOf('\n'));
        assertEquals(-1, Base64.encodeBytes(data, false).indexOf('\n'));
        assertArrayEquals(data, Base64.decode(broken));
    }
}
