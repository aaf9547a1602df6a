/*
 * Extends Tomcat's DBCP2 BasicDataSourceFactory so a JNDI datasource's "username" and "password"
 * attributes may be stored encrypted. Each lookup with a Reference rewrites those two attributes
 * in place with their decrypted values. The parent factory then builds the datasource from the
 * same Reference. Decryptor settings come from "secureAlgorithm"/"secureProvider" attributes or
 * from a "secureConfigFile" properties file, and the decryptor is created once and cached. Unlike
 * the generic object factory, the rewrite runs on every call, and plain values are written back
 * unchanged.
 */
package com.tordarel.secure.tomcatresource;

import com.tordarel.secure.SecureUtils;
import com.tordarel.secure.config.ConfigPropertyDecryptor;

import java.io.File;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.StringRefAddr;

import org.apache.tomcat.dbcp.dbcp2.BasicDataSourceFactory;

public class Tomcat8SecureDataSourceFactory extends BasicDataSourceFactory {

    private static final String LOG_PREFIX = "CloverDX secure JNDI datasource factory";
    /**
     * Created on the first Reference that has a username or password attribute, then reused for
     * all later lookups.
     */
    private transient ConfigPropertyDecryptor securePropertyResolver;
    /**
     * Name of the most recent lookup, used only to tag log and error messages.
     */
    private String name;

	@Override
    public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable environment) throws SQLException {

        if (obj instanceof Reference) {
    		try {
                this.name = name.toString();
                setUsername((Reference) obj);
    	    	setPassword((Reference) obj);
    		} catch (Throwable e) {
    			// Failures are wrapped as SQLException, since that is the only checked exception
    			// this override declares.
    			throw new SQLException(String.format("%s [%s] error", LOG_PREFIX, name), e);
    		}
        }
        // delegate the call to real object factory
        return super.getObjectInstance(obj, name, nameCtx, environment);
	}

	private void setUsername(Reference ref) throws Exception {
		findDecryptAndReplace("username", ref);
	}

	private void setPassword(Reference ref) throws Exception {
		findDecryptAndReplace("password", ref);
	}

    /**
     * Does nothing when the attribute is absent; a found attribute is always replaced, even when
     * its value was not encrypted.
     */
    private void findDecryptAndReplace(String refType, Reference ref) throws Exception {
        
    	int idx = find(refType, ref);
        if (idx >= 0) {
    	    String decrypted = decrypt(refType, idx, ref);
        	replace(idx, refType, decrypted, ref);
        }
    }

    private void replace(int idx, String refType, String newValue, Reference ref) throws Exception {
        ref.remove(idx);
        ref.add(idx, new StringRefAddr(refType, newValue));
    }

    /**
     * Returns the original text when it is not encrypted, so findDecryptAndReplace can write the
     * result back in every case.
     */
    private String decrypt(String refType, int idx, Reference ref) throws Exception {
        ConfigPropertyDecryptor configurationPropertyResolver = getSecurePropertyResolver(ref);
        String message = ref.get(idx).getContent().toString();
        if (configurationPropertyResolver.isEncryptedText(message)) {
            log(String.format("decrypting attribute '%s' with configuration : %s", refType, configurationPropertyResolver));
            return configurationPropertyResolver.decrypt(message);
        }
        return message;
    }

    /**
     * Returns the position of the first attribute whose type equals addrType ignoring case, e.g.
     * "Password" matches "password", or -1 when there is none.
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
     * An algorithm given as an attribute wins over a config file; with neither attribute, the
     * decryptor gets an empty Properties.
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

    private void log(String message) {
        System.out.println(String.format("%s [%s] %s", LOG_PREFIX, name, message));
    }    
}
