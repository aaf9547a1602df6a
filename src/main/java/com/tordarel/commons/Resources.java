/*
 * Finds localized values by an id and hands out typed resource objects, each bound to a key and a
 * default. forClass and forId build or reuse a shared instance per id. That instance's get reads a
 * ResourceBundle whose name comes from the id. The create methods pass this instance, the key and
 * a default to the resource classes.
 */
package com.tordarel.commons;

import com.tordarel.commons.res.ImageResource;
import com.tordarel.commons.res.NumberResource;
import com.tordarel.commons.res.StreamResource;
import com.tordarel.commons.res.TextResource;

import java.io.Serializable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.WeakHashMap;

public abstract class Resources implements Serializable {

    /**
     * Shared zero-length default for streams and images created without an explicit default.
     */
    private static byte[] EMPTY_BYTE_ARRAY = new byte[0];

    /**
     * Map resource id - resource
     */
    protected final static WeakHashMap map = new WeakHashMap();

    private Locale locale;

    private String id;

    protected Resources(String id, Locale locale) {
        this.id = id;
        this.locale = locale;
    }

    /**
     * Instances from forId are shared per id, so changing the locale here affects every holder of
     * that instance.
     */
    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }

    public String getId() {
        return id;
    }

    public static Resources forClass(Class cls) {
        return forId(cls.getName());
    }

    /**
     * Synchronized so that two threads asking for the same uncached id do not each build and store
     * a separate instance; later calls reuse the cached one while the map still holds it.
     */
    public static synchronized Resources forId(String id) {
        Resources ret = (Resources) map.get(id);
        if (ret == null) {
            // The id becomes a bundle base name, for example "com.x.Labels" gives "com/x/Labels".
            final String location = id.replace('.', '/');
            ret = new Resources(id, null) {

                public Object get(String key, Locale locale) throws MissingResourceException {
                    // A null locale falls back to the instance locale, then to the JVM default
                    // locale.
                    if (locale == null) {
                        locale = getLocale() != null ? getLocale() : Locale.getDefault();
                    }

                    // Throws MissingResourceException when the bundle cannot be found or lacks the
                    // key.
                    return ResourceBundle.getBundle(location, locale).getObject(key);
                }
            };
            map.put(id, ret);
        }
        return ret;
    }

    public TextResource createText(String key) {
        // The key doubles as the default text.
        return createText(key, key);
    }
    public TextResource createText(String key, String defaultValue) {
        return new TextResource(this, this, key, defaultValue);
    }

    public NumberResource createNumber(String key) {
        // NaN stands for a number that has no given default.
        return new NumberResource(this, key, new Double(Double.NaN));
    }
    public NumberResource createNumber(String key, int defaultValue) {
        return new NumberResource(this, key, new Integer(defaultValue));
    }
    public NumberResource createNumber(String key, float defaultValue) {
        return new NumberResource(this, key, new Float(defaultValue));
    }
    public NumberResource createNumber(String key, double defaultValue) {
        return new NumberResource(this, key, new Double(defaultValue));
    }

    public StreamResource createStream(String key) {
        return new StreamResource(this, key, EMPTY_BYTE_ARRAY);
    }
    public StreamResource createStream(String key, String defaultValue) {
        return new StreamResource(this, key, defaultValue);
    }
    public StreamResource createStream(String key, byte[] defaultValue) {
        return new StreamResource(this, key, defaultValue);
    }

    public ImageResource createImage(String key) {
        return new ImageResource(this, this, key, EMPTY_BYTE_ARRAY);
    }
    public ImageResource createImage(String key, String defaultValue) {
        return new ImageResource(this, this, key, defaultValue);
    }
    public ImageResource createImage(String key, byte[] defaultValue) {
        return new ImageResource(this, this, key, defaultValue);
    }

    /**
     * Returns the raw value for the key in the given locale, or throws MissingResourceException
     * when there is none.
     */
    public abstract Object get(String key, Locale locale) throws MissingResourceException;

}
