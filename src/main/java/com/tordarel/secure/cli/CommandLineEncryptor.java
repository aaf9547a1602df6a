/*
 * Command-line tool that builds encryptor settings from an optional properties file plus options,
 * then prints help, lists the PBE algorithms each provider can actually run, or encrypts text and
 * prints it prefixed with "conf#". args4j fills the annotated fields and the location setter from
 * the arguments before run() is called. run() builds the properties first and then the provider
 * class loader, keeping both in fields that the listing, provider lookup, algorithm test and
 * encryption all read, so those steps must come after. Output goes to the out stream, which main
 * sets to standard output or to a stream the caller supplies.
 */
package com.tordarel.secure.cli;

import com.tordarel.secure.SecureEncryptorException;
import com.tordarel.secure.SecureUtils;
import com.tordarel.secure.config.SecureEncryptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.kohsuke.args4j.Argument;
import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.Option;

public class CommandLineEncryptor {

	/**
	 * Key shared with the properties file; the location from the file or from --providerlocation
	 * ends up under it, and createClassLoader reads it back from there.
	 */
	private static final String PROPERTY_PROVIDER_LOCATION = "security.config_properties.encryptor.providerLocation";

	@Option(name = "--help", usage = "Show help", required = false, aliases = "-h")
	public boolean showHelp;

	@Option(name = "--providers", usage = "Display available security providers and their algorithms", required = false, aliases = "-p")
	public boolean showProviders;

	@Option(name = "--file", usage = "Config file location", required = false, aliases = "-f")
	public File propertyFile;

	@Option(name = "--algorithm", usage = "Algorithm", required = false, aliases = "-a")
	public String algorithm;

	@Option(name = "--providerclass", usage = "Provider class", required = false, aliases = "-c")
	public String providerClass;

	@Option(name = "--batch", usage = "Non interactive mode", required = false, aliases = "-b")
	public boolean batch;

	@Option(name = "--debug", required = false, aliases = "-d")
	public boolean debug = false;

	/**
	 * Set by setProviderLocation, either from the option or from the file; null means no location
	 * was given in either place.
	 */
	private String providerClasspath;

	/**
	 * Loader over the provider jars, or null when no location yields any file, in which case
	 * SecureUtils loads provider classes with plain Class.forName.
	 */
	private ClassLoader classLoader;

	@Argument
	private List<String> arguments = new ArrayList<String>();

	private CmdLineParser cmdLineParser;

	public PrintStream out;

	/**
	 * True only through mainTest: interactive mode then encrypts a fixed text instead of reading
	 * the console, and batch mode echoes the input.
	 */
	public boolean test;

	private Properties properties;

	public static void main(String[] args) {
		main(args, System.out, System.err, false);
	}

	public static void mainTest(String[] args, PrintStream out, PrintStream err) {
		main(args, out, err, true);
	}

	/**
	 * Parse errors print the message and usage to err and skip run entirely; other exceptions
	 * thrown from run propagate to the caller.
	 */
	private static void main(String[] args, PrintStream out, PrintStream err, boolean test) {
		CommandLineEncryptor sEncryptor = new CommandLineEncryptor();
		sEncryptor.out = out;
		sEncryptor.test = test;
		CmdLineParser parser = new CmdLineParser(sEncryptor);
		sEncryptor.setCmdLineParser(parser);
		try {
			parser.parseArgument(args);
			sEncryptor.run();
		} catch (CmdLineException e) {
			err.println(e.getMessage());
			parser.printUsage(err);
		}
	}

	public void run() {
		if (!batch) {
			println("");
		}
		if (showHelp) {
			help();
		} else {
			// Properties must exist before the class loader, because the loader is built from the
			// location stored in them, and both fields must be set before listing or encrypting.
			properties = createProperties();
			classLoader = createClassLoader(properties);
			if (showProviders) {
				helpShort();
				listOfProviders();
			} else {
				if (!batch) {
					helpShort();
				}
				encrypt();
			}

		}
	}

	private void println(String text) {
		out.println(text);
	}

	private void helpShort() {
		println("**************************************************************");
		println("Secure config encryption (use --help or -h option to show help)");
		println("**************************************************************");
		println("");
	}

	private void help() {
		String os = System.getProperty("os.name", "");
		String scriptName;
		// Case-insensitive match on os.name; when the property is absent it defaults to empty,
		// which selects the shell script.
		if (os.toLowerCase().contains("windows")) {
			scriptName = "encrypt.bat";
		} else {
			scriptName = "encrypt.sh";
		}

		println("Usage: " + scriptName + " [OPTION]");
		println("");
		println("Available options:");
		cmdLineParser.printUsage(out);
		println("");
		println("Property file - see secure.config.example.properties file");
	}

	private void listOfProviders() {
		println("***** List of available providers and their algorithms *****");
		println("");

		List<Provider> availableProviders = new ArrayList<>(Arrays.asList(Security.getProviders()));

		// createProvider hands back the already registered instance when one with the same class
		// name exists, otherwise it creates a new one through classLoader.
		Provider customProvider = getProvider(properties);
		if (customProvider != null) {
			availableProviders.add(customProvider);
		}

		for (Provider provider : availableProviders) {
			Map<String, Provider.Service> validAlgorithms = new TreeMap<>();

			for (Provider.Service service : provider.getServices()) {
				// PBE (password based encryption) algorithms only
				if (service.getAlgorithm().startsWith("PBE") && !validAlgorithms.containsKey(service.getAlgorithm())) {
					// Each candidate is proven by building a full encryptor with this provider's
					// class name, which filters out algorithms the runtime cannot use.
					if (isValidAlgorithm(provider.getClass().getCanonicalName(), service.getAlgorithm())) {
						validAlgorithms.put(service.getAlgorithm(), service);
					}
				}
			}

			// Registered providers without usable PBE algorithms are skipped silently; the
			// configured provider is shown regardless, with a note when none of its algorithms
			// pass.
			if (validAlgorithms.size() > 0 || provider.equals(customProvider)) {
				println("Provider: " + provider.getName());
				println("Provider class: " + provider.getClass().getCanonicalName());
			}

			if (validAlgorithms.size() == 0) {
				if (provider.equals(customProvider)) {
					println("\tNo algorithms found");
					println("");
				}
				continue;
			}

			println("\tAlgorithms:");
			for (Provider.Service service : validAlgorithms.values()) {
				println("\t\t" + service.getAlgorithm());
			}
			println("");
		}
	}

	private Provider getProvider(Properties properties) {
		String providerClassName = properties
				.getProperty("security.config_properties.encryptor.providerClassName");
		if (SecureUtils.isTrimmedEmpty(providerClassName)) {
			return null;
		}
		return SecureUtils.createProvider(providerClassName, classLoader);
	}

	private void encrypt() {
		SecureEncryptor configurationEncryptor = new SecureEncryptor(properties, classLoader);

		// In batch mode the settings appear only with --debug, so the batch output stays just the
		// encrypted value.
		if (!batch || debug) {
			println(configurationEncryptor.getFormattedSettings());
		}

		if (batch) {
			if (arguments != null && !arguments.isEmpty()) {
				String text = arguments.get(0);
				if (text == null) {
					text = "";
				}
				if (debug || test) {
					println("Text to encrypt: \"" + text + "\"");
				}
				// print rather than println, so the batch output is the bare prefixed ciphertext
				// with no trailing newline; for argument abc it is conf# followed by the encrypted
				// form.
				String encrypted = "conf#" + configurationEncryptor.encrypt(text);
				out.print(encrypted);
			}
		} else {
			String text;
			if(test){
				text = "test123";
			} else {
				// Without a console, for example when input is piped or redirected, interactive
				// reading is impossible, so the tool exits with status -1.
				if (System.console() == null) {
					println("ERROR: Console not found. To use non-interactive mode add '--batch' argument.");
					System.exit(-1);
				}
				text = System.console().readLine("Enter text to encrypt: ");
			}
			println("Text to encrypt: \"" + text + "\"");

			String encrypted = "conf#" + configurationEncryptor.encrypt(text);
			println("Encrypted text: " + encrypted);
		}
	}

	private Properties createProperties() {
		Properties properties;
		// Without --file the properties start empty, so only command-line options apply.
		if (propertyFile == null) {
			properties = new Properties();
		} else {
			properties = createPropertiesFromPath(propertyFile);
			setProviderToClasspathIfPropertyExists(properties);
		}

		// Runs after the file was read, so a location from either source is written back under the
		// shared key before the options override algorithm and provider.
		if (providerClasspath != null) {
			//use ; between multiple parameters to be compatible with security config properties
			properties.put(PROPERTY_PROVIDER_LOCATION, providerClasspath);
		}
		replaceWithCmdArgsToProperties(properties);
		return properties;
	}

	private static Properties createPropertiesFromPath(File file) {
		Properties properties = new Properties();
		try (FileInputStream fileInputStream = new FileInputStream(file)) {
			properties.load(fileInputStream);
			return properties;
		} catch (IOException e) {
			// Any I/O failure, including a missing file, becomes a SecureEncryptorException naming
			// the file.
			throw new SecureEncryptorException("Cannot load properties file " + file);
		}
	}

	private void replaceWithCmdArgsToProperties(Properties properties) {
		// Command-line algorithm and provider class override the same keys from the file; null
		// means the option was not given.
		if (algorithm != null) {
			properties.put("security.config_properties.encryptor.algorithm", algorithm);
		}
		if (providerClass != null) {
			properties.put("security.config_properties.encryptor.providerClassName", providerClass);
		}
	}

	public void setCmdLineParser(CmdLineParser cmdLineParser) {
		this.cmdLineParser = cmdLineParser;
	}

	private void setProviderToClasspathIfPropertyExists(Properties properties) {
		String providerLocation = properties.getProperty(PROPERTY_PROVIDER_LOCATION);
		// A --providerlocation given on the command line wins over the file.
		if (providerClasspath == null) {
			// When the file has no such key this passes null, which leaves providerClasspath null.
			setProviderLocation(providerLocation);
		}
	}

	/**
	 * args4j calls this for each occurrence and each call replaces the previous value, so if the
	 * option is repeated only the last path survives; several paths must be joined in one value.
	 */
	@Option(name = "--providerlocation", usage = "Provider classes location (path to jar or directory containing jars)", required = false, aliases = "-l", multiValued = true)
	public void setProviderLocation(String file) {
		//use ; between multiple parameters to be compatible with security config properties
		providerClasspath = file;
	}

	/**
	 * Any exception from constructing SecureEncryptor with just these two keys counts as unusable;
	 * the shared class loader lets providers from the configured location be found.
	 */
	private boolean isValidAlgorithm(String providerClass, String algorithm) {
		Properties properties = new Properties();
		properties.put("security.config_properties.encryptor.algorithm", algorithm);
		properties.put("security.config_properties.encryptor.providerClassName", providerClass);
		try {
			new SecureEncryptor(properties, classLoader);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private ClassLoader createClassLoader(Properties properties) {
		String providerLocation = properties.getProperty(PROPERTY_PROVIDER_LOCATION);
		// Returns null when the location is unset or blank, or when it lists only empty
		// directories, since no URLs are collected then; a missing or unreadable path throws
		// instead.
		return SecureUtils.getProviderClassLoader(providerLocation);
	}
}
