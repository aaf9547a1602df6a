/*
 * Wraps another JNDI object factory so that resource attributes may be stored encrypted. On the
 * first lookup with a Reference, every attribute whose value the decryptor recognises as encrypted
 * is rewritten in place with its plain value. The factory class named by the "targetFactory"
 * attribute is then loaded, and each call is handed to it with the same Reference. Decryption
 * settings come either from "secureAlgorithm" (with optional "secureProvider") attributes or from
 * a properties file named by "secureConfigFile". The decryptor is built once and kept in a field.
 */
package com.tordarel.secure.tomcatresource;

import com.tordarel.secure.SecureUtils;
import com.tordarel.secure.config.ConfigPropertyDecryptor;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.naming.spi.ObjectFactory;

public class SecureObjectFactory implements ObjectFactory {

    private static final String LOG_PREFIX = "CloverDX secure JNDI object factory";
    /**
     * Built lazily from the first Reference that needs decrypting and reused afterwards, so
     * decryption settings in later References are not read.
     */
    private transient ConfigPropertyDecryptor securePropertyResolver;
    /**
     * Set once after the first decryption pass; while it is non-null, later calls skip both
     * decryption and class loading.
     */
    private transient ObjectFactory targetFactory;
    /**
     * Name of the most recent lookup, used only to tag log and error messages.
     */
    private String name;

    @Override
    public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment) throws Exception {

        if (obj instanceof Reference) {
        	Reference ref = (Reference) obj;
    		try {
                this.name = name.toString();
                // Attributes are rewritten before the target factory is created and before
                // delegation, so the target receives the decrypted values in the same Reference
                // object.
                if (targetFactory == null) {
                    synchronized (this) {
                    	decryptAndReplaceAllAttributes(ref);
                        targetFactory = createTargetFactoryInstance(ref);
                    }
                }
    		} catch (Throwable e) {
    			// Any Throwable, including Errors from class loading, is wrapped in a checked
    			// Exception carrying the lookup name.
    			throw new Exception(String.format("%s [%s] error", LOG_PREFIX, name), e);
    		}
        }
        // delegate the call to real object factory
        return targetFactory.getObjectInstance(obj, name, nameCtx, environment);
	}

    /**
     * Reads the class name from the "targetFactory" attribute, matched case-insensitively, and
     * instantiates it with its no-argument constructor; the cast fails unless the class implements
     * ObjectFactory.
     */
    private ObjectFactory createTargetFactoryInstance(Reference ref) throws Exception {
    	int idx = find("targetFactory", ref);
    	if (idx >= 0) {
    		String className = ref.get(idx).getContent().toString();
	    	log(String.format("using target factory: %s", className));
	        Class<?> factoryClass = Class.forName(className);
            return (ObjectFactory) factoryClass.newInstance();
    	} else {
    		throw new Exception(String.format("%s [%s]: attribute 'targetFactory' not found", LOG_PREFIX, name));
    	}
	}
    
    /**
     * Walks the attributes in order, and index tracks the enumeration position; replace keeps each
     * attribute at its own position, so the positions of the remaining attributes do not shift.
     */
    private void decryptAndReplaceAllAttributes(Reference ref) throws Exception {

    	Enumeration<RefAddr> addresses = ref.getAll();
    	int index = 0;
    	while (addresses.hasMoreElements()) {
    		RefAddr addr = addresses.nextElement();
    		String decrypted = decrypt(addr.getType(), index, ref);
        	if (decrypted != null) {
        		replace(index, addr.getType(), decrypted, ref);
        	}
        	index++;
    	}
    }

    /**
     * Removing and then inserting at idx keeps the attribute's place, e.g. attribute 2 of 5 stays
     * at position 2 with a new StringRefAddr of the same type.
     */
    private void replace(int idx, String refType, String newValue, Reference ref) throws Exception {
        ref.remove(idx);
        ref.add(idx, new StringRefAddr(refType, newValue));
    }

    /**
     * Returns null for values the decryptor does not treat as encrypted, which tells the caller to
     * leave that attribute untouched.
     */
    private String decrypt(String refType, int idx, Reference ref) throws Exception {
        ConfigPropertyDecryptor configurationPropertyResolver = getSecurePropertyResolver(ref);
        String message = ref.get(idx).getContent().toString();
        if (configurationPropertyResolver.isEncryptedText(message)) {
            log(String.format("decrypting attribute '%s' with configuration : %s", refType, configurationPropertyResolver));
            return configurationPropertyResolver.decrypt(message);
        }
        return null;
    }

    private ConfigPropertyDecryptor getSecurePropertyResolver(Reference ref) throws Exception {
    	if (this.securePropertyResolver == null) {
            Properties properties = createSecurePropertiesFile(ref);
            log("settings: " + properties);
            this.securePropertyResolver = new ConfigPropertyDecryptor(properties);
            log("created encryptor with settings: " + this.securePropertyResolver.toString());
    	}
    	return this.securePropertyResolver;
    }

    /**
     * "secureAlgorithm" takes precedence: if it is present, "secureConfigFile" is ignored; with
     * neither attribute, an empty Properties is passed to the decryptor.
     */
    private Properties createSecurePropertiesFile(Reference ref) throws Exception {
        int idx = find("secureAlgorithm", ref);
        Properties properties;
        if (idx >= 0) {
        	properties = new Properties();
            String algorithm = ref.get(idx).getContent().toString();
            properties.put("security.config_properties.encryptor.algorithm", algorithm);
        	int idxProvider = find("secureProvider", ref);
            if (idxProvider >= 0) {
                String provider = ref.get(idxProvider).getContent().toString();
                properties.put("security.config_properties.encryptor.providerClassName", provider);
            }
        } else {
        	idx = find("secureConfigFile", ref);
        	if (idx >= 0) {
    	        String path = ref.get(idx).getContent().toString();
    	        properties = SecureUtils.createPropertiesFromPath(new File(path));
        	} else {
        		properties = new Properties();
        	}
        }
        return properties;
    }

    /**
     * Returns the position of the first attribute whose type equals addrType ignoring case, e.g.
     * "TargetFactory" matches "targetFactory", or -1 when there is none.
     */
    private int find(String addrType, Reference ref) throws Exception {
    	
    	Enumeration<RefAddr> addresses = ref.getAll();
    	int index = 0;
    	while (addresses.hasMoreElements()) {
    		RefAddr addr = addresses.nextElement();
    		if (addr.getType().compareToIgnoreCase(addrType) == 0) {
    			return index;
    		}
    		index++;
    	}
    	return -1;
    }

    private void log(String message) {
        System.out.println(String.format("%s [%s] %s", LOG_PREFIX, name, message));
    }
}
