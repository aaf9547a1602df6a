/*
 * Decrypts configuration values marked with the conf# prefix. The constructor builds a
 * SecureEncryptor from the properties, with a class loader taken from the provider location
 * property. decrypt strips the prefix and passes on the rest.
 */
package com.tordarel.secure.config;

import com.tordarel.secure.SecureUtils;

import java.util.Properties;

/**
 * Decrypts the "conf#" values that CommandLineEncryptor writes, with the same settings.
 */
public class ConfigPropertyDecryptor {

	public static final String ENCRYPTED_PREFIX = "conf#";

	private final SecureEncryptor encryptor;

	public ConfigPropertyDecryptor(Properties properties) {
		ClassLoader classLoader = SecureUtils.getProviderClassLoader(properties.getProperty(SecureEncryptor.PROPERTY_PROVIDER_LOCATION));
		encryptor = new SecureEncryptor(properties, classLoader);
	}

	public boolean isEncryptedText(String text) {
		return text.startsWith(ENCRYPTED_PREFIX);
	}

	/**
	 * Expects text for which isEncryptedText is true, because the prefix length is cut off without
	 * a check.
	 */
	public String decrypt(String text) {
		return encryptor.decrypt(text.substring(ENCRYPTED_PREFIX.length()));
	}

	@Override
	public String toString() {
		return encryptor.getFormattedSettings();
	}
}
