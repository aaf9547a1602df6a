/*
 * Declares a single method that returns a string key for an implementing object.
 */
package com.tordarel.commons.bean;

public interface OrderElement {

	public String getOrderKey();
	
}
