/*
 * Builds JNDI references for an in-memory H2 data source and resolves them through two secured
 * factories, checking that "conf#"-prefixed attributes are decrypted before connections are made.
 * The user name read back from the database shows that the username was decrypted, and the
 * reference is inspected afterwards to see which attributes were rewritten.
 */
package com.tordarel.secure.tomcatresource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tordarel.secure.config.SecureEncryptor;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Properties;

import javax.naming.CompositeName;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;

import org.junit.jupiter.api.Test;

class SecureFactoriesTest {

    private static final String ALGORITHM = "PBEWithSHA1AndDESede";

    private static String encrypt(String text) {
        Properties properties = new Properties();
        properties.setProperty(SecureEncryptor.PROPERTY_ALGORITHM, ALGORITHM);
        // The prefix marks a value as encrypted; values without it pass through unchanged, as the
        // "plain" user below shows.
        return "conf#" + new SecureEncryptor(properties, null).encrypt(text);
    }

    private static Reference dataSourceReference(String db, String username, String password) {
        Reference ref = new Reference("javax.sql.DataSource");
        ref.add(new StringRefAddr("driverClassName", "org.h2.Driver"));
        ref.add(new StringRefAddr("url", "jdbc:h2:mem:" + db));
        ref.add(new StringRefAddr("username", username));
        ref.add(new StringRefAddr("password", password));
        // The algorithm named here must be the one encrypt uses, so that the factories can decrypt
        // the values.
        ref.add(new StringRefAddr("secureAlgorithm", ALGORITHM));
        return ref;
    }

    private static String currentUser(Object dataSource) throws Exception {
        try (Connection connection = ((DataSource) dataSource).getConnection();
                ResultSet rs = connection.createStatement().executeQuery("SELECT CURRENT_USER()")) {
            rs.next();
            return rs.getString(1);
        }
    }

    @Test
    void dataSourceFactoryDecryptsUsernameAndPassword() throws Exception {
        Reference ref = dataSourceReference("factory27", encrypt("admin"), encrypt("secret"));
        Object dataSource = new Tomcat8SecureDataSourceFactory().getObjectInstance(ref, new CompositeName("jdbc/app"), null, null);
        // H2 returns the current user in upper case, so "admin" reads back as "ADMIN".
        assertEquals("ADMIN", currentUser(dataSource));
        // The data source factory writes the decrypted password back into the reference, so the
        // attribute now holds plain text.
        assertEquals("secret", ref.get("password").getContent());

        // A plain username is used as it is, next to an encrypted password.
        Reference plain = dataSourceReference("factory27plain", "plain", encrypt("secret"));
        Object plainSource = new Tomcat8SecureDataSourceFactory().getObjectInstance(plain, new CompositeName("jdbc/plain"), null, null);
        assertEquals("PLAIN", currentUser(plainSource));
    }

    @Test
    void objectFactoryDecryptsEveryAttributeForTheTargetFactory() throws Exception {
        Reference ref = dataSourceReference("factory26", encrypt("admin"), encrypt("secret"));
        // The object factory passes the decrypted reference on to the factory named in this
        // attribute.
        ref.add(new StringRefAddr("targetFactory", "org.apache.tomcat.dbcp.dbcp2.BasicDataSourceFactory"));
        Object dataSource = new SecureObjectFactory().getObjectInstance(ref, new CompositeName("jdbc/other"), null, null);
        assertEquals("ADMIN", currentUser(dataSource));
        // Attributes that were never encrypted stay unchanged in the reference.
        assertEquals("jdbc:h2:mem:factory26", ref.get("url").getContent());

        // This reference must fail in the object factory, and the error message must carry the
        // JNDI name in brackets so that the failing resource can be identified.
        Exception e = assertThrows(Exception.class, () -> new SecureObjectFactory().getObjectInstance(
                dataSourceReference("factory26b", "sa", ""), new CompositeName("jdbc/broken"), null, null));
        assertTrue(e.getMessage().contains("[jdbc/broken]"), e.getMessage());
    }
}
