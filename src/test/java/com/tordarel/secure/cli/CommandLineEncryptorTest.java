/*
 * Runs the encryption command line in-process with captured output streams, and once through its
 * start script, then checks each printed ciphertext by decrypting it with the config property
 * decryptor under matching settings. The tests cover the fixed-text interactive run, batch mode,
 * the provider listing, help, an invalid option, a settings file overridden by command-line
 * options, and a provider jar named on the command line.
 */
package com.tordarel.secure.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tordarel.secure.config.ConfigPropertyDecryptor;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandLineEncryptorTest {

    /**
     * The buffers keep output across every run call in a test, so a test that runs twice must
     * reset out in between.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();

    private String run(String... args) {
        CommandLineEncryptor.mainTest(args, new PrintStream(out, true), new PrintStream(err, true));
        // Returns all output collected so far, not only this call's output.
        return out.toString(StandardCharsets.UTF_8);
    }

    private static String lastLine(String text) {
        // With no newline, lastIndexOf gives -1, so the whole text is returned.
        return text.substring(text.lastIndexOf('\n') + 1);
    }

    private static String decrypt(String value, String... settings) {
        Properties properties = new Properties();
        for (int i = 0; i < settings.length; i += 2) {
            // Settings come as name and value pairs, each name getting the shared prefix; an odd
            // count would index past the end of the array.
            properties.setProperty("security.config_properties.encryptor." + settings[i], settings[i + 1]);
        }
        return new ConfigPropertyDecryptor(properties).decrypt(value);
    }

    @Test
    void startScriptEncryptsInBatchMode() throws Exception {
        // Needs an executable encrypt.sh in the working directory; error output is merged so that
        // any failure text appears in the assertion message, and the output is read to the end
        // before waiting so the process cannot block on a full pipe.
        Process process = new ProcessBuilder("./encrypt.sh", "-b", "hello").redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        assertTrue(output.startsWith("conf#"), output);
        // No settings are passed, so the decryptor defaults must match what the script used.
        assertEquals("hello", decrypt(output));
    }

    @Test
    void interactiveModeInTestEncryptsTheFixedText() {
        // With no arguments the test entry point encrypts the fixed text "test123" instead of
        // prompting.
        String output = run();
        assertTrue(output.contains("Algorithm: PBEWithMD5AndDES\n"), output);
        assertTrue(output.contains("Text to encrypt: \"test123\"\n"), output);
        // trim drops the final newline so that the last line is the "Encrypted text: " line, whose
        // label is cut off to leave the ciphertext.
        assertEquals("test123", decrypt(lastLine(output.trim()).substring("Encrypted text: ".length())));
    }

    @Test
    void providersAndHelp() {
        assertTrue(run("--providers").contains("Provider: SunJCE\nProvider class: com.sun.crypto.provider.SunJCE\n\tAlgorithms:\n\t\tPBEWithMD5AndDES\n"));
        assertTrue(run("-h").contains("Usage: encrypt.sh [OPTION]"));
        run("--bogus");
        assertTrue(err.toString(StandardCharsets.UTF_8).startsWith("\"--bogus\" is not a valid option"));
    }

    @Test
    void settingsFileAndCommandLineOverride(@TempDir Path dir) throws Exception {
        Path file = Files.writeString(dir.resolve("secure.properties"), "security.config_properties.encryptor.algorithm=PBEWithSHA1AndDESede\n");
        // The algorithm from the file must appear in the first output line, and decryption below
        // needs the same algorithm.
        String output = run("--file", file.toString(), "-b", "-d", "secret");
        assertTrue(output.startsWith("Algorithm: PBEWithSHA1AndDESede\n"), output);
        assertEquals("secret", decrypt(lastLine(output), "algorithm", "PBEWithSHA1AndDESede"));

        // Reset so that lastLine sees only the second run's output.
        out.reset();
        String overridden = lastLine(run("-f", file.toString(), "-a", "PBEWithMD5AndDES", "-b", "secret"));
        // Decrypting with no settings works because -a overrides the file's algorithm with
        // PBEWithMD5AndDES, the algorithm the no-argument run reports.
        assertEquals("secret", decrypt(overridden));
    }

    @Test
    void providerJarGivenOnTheCommandLine() {
        // The decryption below sets providerLocation to the jar's folder, not the jar, and relies
        // on folder entries being read as sets of jars.
        String output = run("-f", "secure.config.example.properties", "-l", "target/test-provider/bcprov-jdk18on.jar", "-c", "org.bouncycastle.jce.provider.BouncyCastleProvider",
                "-a", "PBEWITHSHAAND128BITRC4", "-b", "-d", "hello");
        assertTrue(output.contains("Provider: BC (org.bouncycastle.jce.provider.BouncyCastleProvider)\nProvider location: target/test-provider"), output);
        assertEquals("hello", decrypt(lastLine(output), "providerLocation", "target/test-provider", "providerClassName",
                "org.bouncycastle.jce.provider.BouncyCastleProvider", "algorithm", "PBEWITHSHAAND128BITRC4"));
    }
}
