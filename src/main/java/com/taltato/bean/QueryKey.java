/*
 * Serializable wrapper around one public, mutable key string, without accessors.
 */
package com.taltato.bean;

import java.io.Serializable;

public class QueryKey implements Serializable{
	public String key;
}
