package com.tordarel.commons;

import java.util.Locale;

/**
 * Interface for resources (constants, images, css...) see {@link Resources} for information about resources.
 * 
 *
 */
public interface Resource {
    /**
     * Returns the object this resource represents in default locale.
     * 
     * @return object this resource represents
     */
    public Object get();

    /**
     * Returns the object this resource represents.
     * 
     * @param locale locale for which should be the object retrieved, can be <code>null</code> for default locale
     * @return object this resource represents
     */
    public Object get(Locale locale);
    
    /**
     * Return the key of this resource
     * @return key of this resource
     */
    public String getKey();
    
    /**
     * Returns the key of this resource. The key represents an unique
     * location in the code (among all namespaces). It cannot be configured
     * in the configuration file. Use for getting the configured value of resource
     * from configuration.
     * @return absolute key of this resource
     * @see TypedConfigurationResource#getFromConfiguration()
     */
    public String getAbsoluteKey();
    
    /**
     * Returns the resource represented as a string in the default locale. See also {@link #toString(Locale)}. Should
     * override {@link Object#toString()}.
     * 
     * @return resource as string in default locale
     */
    public String toString();

    /**
     * Returns the resource represented as a string. This method is more "standard" than {@link #get(Locale)} in sense
     * that it always returns an instance of {@link String}.
     * 
     * @param locale locale for which should be the object retrieved, can be <code>null</code> for default locale
     * @return resource as string in given locale
     */
    public String toString(Locale locale);

}
