package com.tordarel.secure.config;

import com.tordarel.secure.SecureUtils;

import java.security.Provider;
import java.util.Properties;

import org.jasypt.encryption.StringEncryptor;

/**
 * Encrypts and decrypts configuration values with the algorithm and provider named in the
 * security.config_properties.encryptor.* properties. Bad settings throw SecureEncryptorException.
 */
public class SecureEncryptor {

	public static final String PROPERTY_ALGORITHM = "security.config_properties.encryptor.algorithm";
	private static final String PROPERTY_PROVIDER_CLASS_NAME = "security.config_properties.encryptor.providerClassName";
	public static final String PROPERTY_PROVIDER_LOCATION = "security.config_properties.encryptor.providerLocation";

	/**
	 * Available in every JDK, so no provider jar is needed.
	 */
	private static final String DEFAULT_ALGORITHM = "PBEWithMD5AndDES";

	/**
	 * Fixed, so that every tool that encrypts and every factory that decrypts use the same one.
	 */
	private static final String PASSWORD = "tordarel.secure.config";

	private final String algorithm;
	private final Provider provider;
	private final String providerLocation;
	private final StringEncryptor encryptor;

	public SecureEncryptor(Properties properties, ClassLoader classLoader) {
		algorithm = properties.getProperty(PROPERTY_ALGORITHM, DEFAULT_ALGORITHM);
		providerLocation = properties.getProperty(PROPERTY_PROVIDER_LOCATION);
		provider = SecureUtils.createProvider(properties.getProperty(PROPERTY_PROVIDER_CLASS_NAME), classLoader);
		encryptor = SecureUtils.createEncryptor(provider, algorithm, PASSWORD.toCharArray());
	}

	/**
	 * The settings in use, one per line, without the password.
	 */
	public String getFormattedSettings() {
		Provider shown = provider != null ? provider : SecureUtils.findDefaultProviderForAlgorithm(algorithm);
		StringBuilder sb = new StringBuilder();
		sb.append("Algorithm: ").append(algorithm).append('\n');
		sb.append("Provider: ").append(shown.getName()).append(" (").append(shown.getClass().getCanonicalName()).append(')');
		if (!SecureUtils.isTrimmedEmpty(providerLocation)) {
			sb.append('\n').append("Provider location: ").append(providerLocation);
		}
		return sb.toString();
	}

	public String encrypt(String text) {
		return encryptor.encrypt(text);
	}

	public String decrypt(String text) {
		return encryptor.decrypt(text);
	}
}
