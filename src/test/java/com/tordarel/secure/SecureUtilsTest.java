/*
 * Tests how security providers are found by class name or loaded from a folder of jars, and how
 * password-based encryptors are built from a provider and an algorithm, with failures expected as
 * SecureEncryptorException.
 */
package com.tordarel.secure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.URLClassLoader;
import java.security.Security;

import org.junit.jupiter.api.Test;

class SecureUtilsTest {

    /**
     * The folder must already hold the provider jar when tests run; the class-loader test here and
     * the command-line test both read from it.
     */
    static final String PROVIDER_FOLDER = "target/test-provider";
    static final String PROVIDER_CLASS = "org.bouncycastle.jce.provider.BouncyCastleProvider";

    @Test
    void registeredProviderIsReusedAndUnknownOnesFail() {
        // Surrounding spaces are trimmed, and a provider that is already registered must be
        // returned as the same instance, not a new one.
        assertSame(Security.getProvider("SunJCE"), SecureUtils.createProvider(" com.sun.crypto.provider.SunJCE "));
        // A blank name means no provider, so the result is null rather than an error.
        assertNull(SecureUtils.createProvider(" "));
        assertThrows(SecureEncryptorException.class, () -> SecureUtils.createProvider("no.such.Provider"));
        // A class that exists but is not a provider fails the same way as a class that cannot be
        // found.
        assertThrows(SecureEncryptorException.class, () -> SecureUtils.createProvider("java.lang.String"));
        assertEquals("SunJCE", SecureUtils.findDefaultProviderForAlgorithm("PBEWithMD5AndDES").getName());
    }

    @Test
    void providerClassLoaderReadsAFolderOfJars() throws Exception {
        // Blank entries between semicolons are skipped, and a folder entry supplies the jars
        // inside it.
        try (URLClassLoader loader = SecureUtils.getProviderClassLoader(" ; " + PROVIDER_FOLDER + ";")) {
            assertEquals("BC", SecureUtils.createProvider(PROVIDER_CLASS, loader).getName());
        }
        // Without that loader the class cannot be loaded, so the same name now fails.
        assertThrows(SecureEncryptorException.class, () -> SecureUtils.createProvider(PROVIDER_CLASS));
        assertNull(SecureUtils.getProviderClassLoader(null));
        assertThrows(SecureEncryptorException.class, () -> SecureUtils.getProviderClassLoader("target/no-such-folder"));
    }

    @Test
    void checkedEncryptorRefusesMissingAlgorithms() {
        char[] password = "password".toCharArray();
        // With a null provider name the default provider is used, and it must decrypt what the
        // SunJCE encryptor produced.
        assertEquals("text", SecureUtils.createEncryptor((String) null, "PBEWithMD5AndDES", password).decrypt(
                SecureUtils.createEncryptor(Security.getProvider("SunJCE"), "PBEWithMD5AndDES", password).encrypt("text")));
        // Building fails at once for an unknown or null algorithm, not at the first encrypt call.
        assertThrows(SecureEncryptorException.class, () -> SecureUtils.createEncryptor((String) null, "PBEWithNothing", password));
        assertThrows(SecureEncryptorException.class, () -> SecureUtils.createEncryptor((String) null, null, password));
    }
}
