package com.tordarel.secure;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.jasypt.encryption.StringEncryptor;
import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.jasypt.exceptions.EncryptionInitializationException;
import org.jasypt.exceptions.EncryptionOperationNotPossibleException;

public class SecureUtils {

	/**
	 * Creates security provider of given name
	 * 
	 * @param providerClassName
	 *            Canonical provider class name
	 * @return Created provider in the class path
	 */
	public static Provider createProvider(String providerClassName) {
		return createProvider(providerClassName, null);
	}

	/**
	 * Creates security provider of given name using provided classpath
	 * 
	 * @param providerClassName
	 *            Canonical provider class name
	 * @param classLoader
	 *            Provided class loader
	 * @return Created provider in the class path
	 */
	public static Provider createProvider(String providerClassName, ClassLoader classLoader) {
		if (!isTrimmedEmpty(providerClassName)) {
			try {
				//reuse already registered provider
				for (Provider provider : Security.getProviders()) {
					// Matches the trimmed name against registered providers' canonical class
					// names. On a match the registered instance is returned rather than a new one.
					if (providerClassName.trim().equals(provider.getClass().getCanonicalName())) {
						return provider;
					}
				}
				//create provider
				Class<?> providerClass;
				if (classLoader == null) {
					providerClass = Class.forName(providerClassName.trim());
				} else {
					// Loading through the given loader lets provider jars outside the application
					// classpath be found. The class is initialized on load.
					providerClass = Class.forName(providerClassName.trim(), true, classLoader);
				}
				// Requires a public no-argument constructor. A class that is not a Provider fails
				// the cast and is wrapped like any other error.
				return (Provider) providerClass.newInstance();
			} catch (Exception e) {
				throw new SecureEncryptorException("Can't create instance of security provider " + providerClassName, e);
			}
		}
		// A null or blank name gives null, and callers then leave the provider unset.
		return null;
	}

	/**
	 * Finds default security provider for given algorithm
	 * 
	 * @param algorithm
	 *            Algorithm name
	 */
	public static Provider findDefaultProviderForAlgorithm(String algorithm) {
		// Returns the first provider, in registration preference order, that has a service with
		// exactly this algorithm name. The match is case-sensitive and aliases are not checked.
		for (Provider provider : Security.getProviders()) {
			for (Provider.Service service : provider.getServices()) {
				if (service.getAlgorithm().equals(algorithm)) {
					return provider;
				}
			}
		}
		throw new SecureEncryptorException(String.format("Cannot find a default provider for algorithm %s", algorithm));
	}

	/**
	 * Checks if string has null or empty value
	 * 
	 * @param s
	 *            String to check
	 * @return True or false
	 */
	public static boolean isTrimmedEmpty(String s) {
		return (s == null || s.trim().isEmpty());
	}

	/**
	 * Creates properties from the file path
	 * 
	 * @param file
	 *            File to load
	 * @return Created properties
	 */
	public static Properties createPropertiesFromPath(File file) {
		Properties properties = new Properties();
		try (FileInputStream fileInputStream = new FileInputStream(file)) {
			properties.load(fileInputStream);
			return properties;
		} catch (IOException e) {
			// Any I/O failure, including a missing file, becomes an unchecked exception.
			throw new SecureEncryptorException("Cannot load properties file " + file);
		}
	}

	/**
	 * Refuses only the one class name and delegates every other name to the wrapped loader. Only
	 * loadClass(String) is overridden; all other lookups go through this loader's default parent.
	 */
	private static class DisableLoadingICU4JClassLoader extends ClassLoader {

		private ClassLoader classLoader;

		public DisableLoadingICU4JClassLoader(ClassLoader classLoader) {
			this.classLoader = classLoader;
		}

		@Override
		public Class<?> loadClass(String name) throws ClassNotFoundException {
			// Reporting this one class as missing makes it appear absent to anything loading
			// through the context class loader during initialization.
			if ("com.ibm.icu.text.Normalizer".equals(name)) {
				throw new ClassNotFoundException(name);
			}
			return classLoader.loadClass(name);
		}
	}

	/**
	 * Creates encryptor for given provider
	 * 
	 * @param providerClassName
	 *            Name of provider to create
	 * @param algorithm
	 *            Algorithm used for encryption
	 * @param passwd
	 *            Password used for encryption
	 * @return Created encryptor
	 */
	public static StringEncryptor createEncryptor(String providerClassName, String algorithm, char[] passwd) {
		Provider provider = createProvider(providerClassName);
		return createEncryptor(provider, algorithm, passwd);
	}

	/**
	 * Creates encryptor for given provider
	 * 
	 * @param provider
	 *            Provider used for encryption
	 * @param algorithm
	 *            Algorithm used for encryption
	 * @param passwd
	 *            Password used for encryption
	 * @return Created encryptor
	 */
	public static StringEncryptor createEncryptor(Provider provider, String algorithm, char[] passwd) {
		return createEncryptor(provider, algorithm, passwd, true);
	}

	private static StringEncryptor createEncryptor(Provider provider, String algorithm, char[] passwd,
			boolean testShorterPasswd) {
		// Null algorithm or password is rejected before any setup; an empty password passes these
		// checks.
		if (algorithm == null) {
			throw new SecureEncryptorException("Algorithm is not set.");
		}
		if (passwd == null) {
			throw new SecureEncryptorException("Password is not set.");
		}

		StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();
		if (provider != null) {
			encryptor.setProvider(provider);
		}
		try {
			encryptor.setAlgorithm(algorithm);
			encryptor.setPasswordCharArray(passwd);

			initializeEncryptor(encryptor);

			//encrypt test
			String message = "test123";
			String encryptedMessage = encryptor.encrypt(message);
			String decryptedMessage = encryptor.decrypt(encryptedMessage);
			if (!message.equals(decryptedMessage)) {
				throw new SecureEncryptorException("Invalid algorithm");
			}

			return encryptor;
		} catch (EncryptionInitializationException e) {
			throw new SecureEncryptorException(String.format("Algorithm %s is not available for any JCE provider",
					algorithm), e);
		} catch (EncryptionOperationNotPossibleException e) {
			// On an operation failure the call is retried once with a short fixed password and no
			// further retry. If the retry succeeds, the failure is put down to password length. If
			// it fails too, the retry throws the "not valid" message itself, so the throw below is
			// never reached.
			if (testShorterPasswd) {
				createEncryptor(provider, algorithm, "passwd".toCharArray(), false);
				throw new SecureEncryptorException(
						"The given password is too long and you have not installed the "
								+ "Java Cryptography Extension (JCE) Unlimited Strength Jurisdiction Policy Files "
								+ "in this Java Virtual Machine", e);

			} else {
				throw new SecureEncryptorException(
						String.format("Algorithm %s is not valid. A possible cause is you are using "
								+ "strong encryption algorithms and you have not installed the Java Cryptography "
								+ "Extension (JCE) Unlimited Strength Jurisdiction Policy Files in this "
								+ "Java Virtual Machine", algorithm), e);
			}
		} catch (Exception e) {
			// This also catches the "Invalid algorithm" exception thrown above and wraps it again
			// under the same message.
			throw new SecureEncryptorException(e.getMessage(), e);
		}
	}

	/**
	 * Initializes the encryptor with the context class loader swapped out. The finally block
	 * restores the caller's loader even when initialize throws.
	 */
	private static void initializeEncryptor(StandardPBEStringEncryptor encryptor) {
		/*
		 * Initialize the encryptor with a context class loader that refuses
		 * to load the ICU4J Normalizer class.
		 */
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		try {
			DisableLoadingICU4JClassLoader disableICU4JClassLoader = new DisableLoadingICU4JClassLoader(classLoader);
			Thread.currentThread().setContextClassLoader(disableICU4JClassLoader);
			encryptor.initialize();

		} finally {
			Thread.currentThread().setContextClassLoader(classLoader);
		}

	}

	/**
	 * Creates class loader that includes all files in providerClasspath string
	 * 
	 * @param providerClasspath
	 *            List of paths of jars or directories containing jars
	 * @return Created class loader or null if nothing to load
	 */
	public static URLClassLoader getProviderClassLoader(String providerClasspath) {
		// Returns null when no URLs are found, for example for a null or blank location. Callers
		// then load provider classes without a custom loader.
		URL[] urls = getProviderClasspathUrls(providerClasspath);
		if (urls.length > 0) {
			return new URLClassLoader(urls);
		}
		return null;
	}

	private static URL[] getProviderClasspathUrls(String providerLocation) {
		List<File> files = parseLocation(providerLocation);

		// A LinkedHashSet drops duplicate URLs but keeps the order of the locations, which sets
		// class lookup order.
		Set<URL> classpaths = new LinkedHashSet<URL>();
		for (File file : files) {
			List<URL> fileUrls = getClasspathUrls(file);
			classpaths.addAll(fileUrls);
		}
		return classpaths.toArray(new URL[classpaths.size()]);
	}

	private static List<File> parseLocation(String providerLocation) {
		List<File> result = new ArrayList<File>();
		if (providerLocation == null || providerLocation.trim().isEmpty()) {
			return result;
		}
		// Entries are split on ';' and trimmed, and blank entries are skipped. For example " a.jar
		// ; ;lib " gives [a.jar, lib].
		String[] locations = providerLocation.trim().split(";");
		for (String location : locations) {
			if (!SecureUtils.isTrimmedEmpty(location)) {
				File file = new File(location.trim());
				result.add(file);
			}
		}
		return result;
	}

	private static List<URL> getClasspathUrls(File file) {
		// A missing or unreadable path fails the whole classpath instead of being skipped.
		if (!file.exists()) {
			throw new SecureEncryptorException("Path '" + file + "' does not exist");
		}
		if (!Files.isReadable(file.toPath())) {
			throw new SecureEncryptorException("Path '" + file + "' cannot be read");
		}
		try {
			List<URL> result = new ArrayList<URL>();
			// Directories are walked recursively and every file found is added, not only jars.
			if (file.isDirectory()) {
				for (File f : file.listFiles()) {
					result.addAll(getClasspathUrls(f));
				}
			} else {
				result.add(file.toURI().toURL());
			}
			return result;
		} catch (Exception e) {
			throw new SecureEncryptorException("Error when adding path to classpath: " + file, e);
		}
	}

}
