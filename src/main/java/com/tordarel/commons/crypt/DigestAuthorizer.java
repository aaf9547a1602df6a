package com.tordarel.commons.crypt;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

/**
 * A token is Base64 of: message bytes, one separator byte, the digest cut to checksumLength bytes,
 * then 8 random bytes. With SHA-256 (32 bytes), checksumLength 16 and message "abc", raw is 3 + 1
 * + 16 + 8 = 28 bytes.
 */
public class DigestAuthorizer {
    protected static final char FIELD_SEPARATOR = ':';
    private static final int RANDOM_BYTES = 8;
    
    private final byte[] keyBytes;
    private final int checksumLength; 
    private final int tokenValidityPeriod; 
    private final Charset charset;
    private final String algorithm;

    /**
     * @param key secret to be included to digest computation process
     * @param algorithm algorithm to be used for digest computation
     * @param checksumLength checksum will be truncated to the given number of first bytes or not truncated if given value is not positive 
     * @param tokenValidityPeriod
     *            if this parameter is non-negative,
     *            {@link #generateToken(String)} appends the current time in
     *            seconds since Epoch as suffix to payload and
     *            {@link #verifyToken(String, long)} interprets this suffix;
     *            the parameter value says for how many seconds since the time
     *            encoded in token the token is valid;<br/>
     *            set this parameter to negative value to disable this
     *            functionality
     * @param encoding charset name
     */
    public DigestAuthorizer(byte[] key, String algorithm, int checksumLength, int tokenValidityPeriod, String encoding) {
        if (encoding == null) {
            throw new NullPointerException("encoding cannot be null");
        }
        if (algorithm == null) {
            throw new NullPointerException("algorithm cannot be null");
        }
        if (key == null) {
            throw new NullPointerException("key cannot be null");
        }
        this.charset = Charset.forName(encoding);
        this.algorithm = algorithm;
        this.checksumLength = checksumLength;
        this.tokenValidityPeriod = tokenValidityPeriod;
        // The key array is stored without copying, so later changes to it by the caller change
        // every digest computed afterwards.
        this.keyBytes = key;
    }
    
    /**
     * @param payload
     *            string that can contain any characters but FIELD_SEPARATOR
     * @return basically Base 64 representation of message digest of payload
     */
    public String generateToken(String payload) {
        if (payload == null) {
            throw new NullPointerException("payload");
        }
        String message = payload;
        if (tokenValidityPeriod >= 0) {
            // Seconds are written as lowercase hex without leading zeros, e.g. 1,700,000,000 s
            // becomes "6553f100".
            long seconds = getCurrentTime() / 1000;
            message = message + FIELD_SEPARATOR + Long.toHexString(seconds);
        }
        MessageDigest md;
        try {
            md = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        
        // random salt included in the digest and in the token
        byte[] randomBytes = new byte[RANDOM_BYTES];
        // The salt makes two tokens for the same payload in the same second differ; it travels in
        // clear at the end of the token.
        Random random = new SecureRandom();
        random.nextBytes(randomBytes);
        
        // counts digest with secret key and random suffix
        byte[] messageBytes = message.getBytes(charset);
        // The order message, key, salt must match verifyToken exactly, or every comparison fails.
        md.update(messageBytes);
        md.update(keyBytes);
        md.update(randomBytes);
        byte[] digest = md.digest();
        
        // shortens message digest to be of at most checksumLength bytes
        int digestLen = digest.length;
        // A non-positive value, or one at least the full digest length, keeps the whole digest.
        if (checksumLength > 0 && checksumLength < digestLen) {
            digestLen = checksumLength;
        }
        // how does the token look like: 
        // message ':' message digest random suffix 
        byte[] raw = new byte[messageBytes.length + digestLen + 1 + RANDOM_BYTES];
        System.arraycopy(messageBytes, 0, raw, 0, messageBytes.length);
        raw[messageBytes.length] = FIELD_SEPARATOR;
        System.arraycopy(digest, 0, raw, messageBytes.length + 1, digestLen);
        System.arraycopy(randomBytes, 0, raw, messageBytes.length + 1 + digestLen, RANDOM_BYTES);
        
        return Base64.encodeBytes(raw, false);
    }

    /**
     * @param token
     *            arbitrary string to be checked
     * @return the payload if the token passed the check or null otherwise; null if 
     *         token is null
     * @throws InvalidTokenException if token is expired  
     * @see #verifyToken(String, long)
     */
    public String verifyToken(String token) throws InvalidTokenException {
        return verifyToken(token, 0l);
    }

    /**
     * @param token
     *            arbitrary string to be checked
     * @param validityTimestamp
     *            if positive, time in millis since Epoch used instead of the
     *            time encoded in token as start of the validity period
     * @return the payload if the token passed the check or null otherwise; null if 
     *         token is null
     * @throws InvalidTokenException if token is expired  
     * @see #generateToken(String)
     */
    public String verifyToken(String token, long validityTimestamp) throws InvalidTokenException {
        if (token == null) {
            return null;
        }
        MessageDigest md;
        try {
            md = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        
        // full digest length of the algorithm
        int digestLen = md.getDigestLength();
        // A zero length means the provider does not report it, and without it the token cannot be
        // split.
        if (digestLen == 0) {
            throw new IllegalStateException("unknown length of digest for algorithm " + algorithm);
        }
        if (checksumLength > 0 && checksumLength < digestLen) {
            // only the first checksumLength bytes of digest are part of the token
            digestLen = checksumLength;
        } 
        
        // decode the token
        byte[] raw = Base64.decode(token);
        if (raw == null) {
            return null;
        }
        // token must hold at least the separator, digest and random suffix
        if (raw.length < digestLen + 1 + RANDOM_BYTES) {
            return null;
        }
        // see the structure of the token in generateToken
        int digestSeparatorIdx = raw.length - digestLen - 1 - RANDOM_BYTES;
        if (raw[digestSeparatorIdx] != FIELD_SEPARATOR) {
            return null;
        }
        byte[] digest = new byte[digestLen];
        System.arraycopy(raw, digestSeparatorIdx + 1, digest, 0, digestLen);
        byte[] messageBytes = new byte[digestSeparatorIdx];
        System.arraycopy(raw, 0, messageBytes, 0, digestSeparatorIdx);
        byte[] randomBytes = new byte[RANDOM_BYTES];
        System.arraycopy(raw, raw.length - RANDOM_BYTES, randomBytes, 0, RANDOM_BYTES);

        String message = new String(messageBytes, charset);
        String payload;
        // tokenValidityPeriod must have the same sign as at generation, or the timestamp stays in
        // the payload, or a payload ':' is taken as the timestamp separator.
        if (tokenValidityPeriod >= 0) {
            // the suffix holds seconds since Epoch, not millis
            int timestampIdx = message.lastIndexOf(FIELD_SEPARATOR);
            if (timestampIdx < 0) {
                return null;
            }
            payload = message.substring(0, timestampIdx);
            String timestampHex = message.substring(timestampIdx + 1);
            long seconds;
            try {
                seconds = Long.parseLong(timestampHex, 16);
            } catch (NumberFormatException e) {
                return null;
            }
            // validityTimestamp is in millis and is divided so that both sides of the comparison
            // are seconds.
            if (validityTimestamp > 0) {
                // given timestamp replaces the time encoded in token
                seconds = (int) (validityTimestamp / 1000);
            }
            // Expiry is checked before the digest, so an expired token throws
            // InvalidTokenException even when its digest would not match.
            long now = getCurrentTime() / 1000;
            // Encoded 1,700,000,000 with period 3600 is valid until 1,700,003,600 s; checked at
            // 1,700,003,601 it is reported as expired for 1 second.
            long validTill = seconds + tokenValidityPeriod;
            if (validTill < now) {
                throw new InvalidTokenException("token expired for " + (now - validTill) + " seconds");
            }
        } else {
            payload = message;
        }
        
        // recompute digest and compare it with the one from the token
        md.update(messageBytes);
        md.update(keyBytes);
        md.update(randomBytes);
        byte[] digest2 = md.digest(); 
        if (digest2.length < digest.length) {
            throw new InvalidTokenException("unexpected short digest (length " + digest2.length + ")");
        }
        // XOR results are OR-ed over all bytes with no early exit, so timing does not reveal where
        // the first mismatch is.
        int diff = 0;
        for (int i = 0; i < digest.length; i++) {
            diff |= digest[i] ^ digest2[i];
        }
        if (diff != 0) {
            return null;
        }
        return payload;
    }
    
    /**
     * This clock can be overridden and returns millis; both methods divide it by 1000.
     */
    protected long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
