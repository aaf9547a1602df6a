package com.tordarel.commons.res;

import com.tordarel.commons.Resource;
import com.tordarel.commons.Resources;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Locale;

/**
 * A resource which has a key. Belongs to appropriate resource bundle.
 *
 */
public abstract class AbstractResource implements Resource, Serializable {

	/**
	 * Resource hash/lookup/identification key.
	 */
	protected String key;

	/**
	 * Reference to owner resource-bundle.
	 * @see {@link Resources}
	 */
	protected transient Resources owner;

	/**
	 * Creates new abstract resource.
	 * @param owner owner resource-bundle.
	 * @param key resource lookup key.
	 */
	public AbstractResource(Resources owner, String key) {
		this.key = key;
		this.owner = owner;
	}

	/**
	 * @see {@link Resource#get()}
	 */
	@Override
	public Object get() {
		// Passes a null locale, leaving its meaning to the subclass and owner.
		return get(null);
	}
	
	/**
	 * @see {@link Resource#get(Locale)}
	 */
	@Override
	public abstract Object get(Locale locale);
	
	@Override
	public String getKey() {
		return key;
	}

	/**
	 * Returns owner resource-bundle.
	 */
	public Resources getOwner() {
		return owner;
	}

	@Override
	public String getAbsoluteKey() {
		// The owner id and key are joined by "#", e.g. id "msgs" and key "title" give
		// "msgs#title". Requires a non-null owner.
		return owner.getId() + "#" + key;
	}

	@Override
	public String toString() {
		return toString(null);
	}

	@Override
	public String toString(Locale locale) {
		// Throws if get(locale) returns null.
		return get(locale).toString();
	}

	////
	// serialization
	////
	
	private void writeObject(ObjectOutputStream s) throws IOException {
		s.defaultWriteObject();
		// The owner is transient, so only its id is written after the default fields. readObject
		// must read it back in the same order.
		s.writeObject(owner.getId());
	}
	
	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
		s.defaultReadObject();
		// Re-resolves the owner from its id after deserialization.
		owner = Resources.forId((String) s.readObject());
	}
	
}
