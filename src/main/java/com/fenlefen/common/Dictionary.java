package com.fenlefen.common;

/**
 * Read access by name, shared by HeaderSet and QueryStringHeaderSet.
 */
public interface Dictionary {
	/**
	 * HeaderSet gives null for an absent name and ignores case.
	 */
	public Object get(String key);

	public boolean containsKey(String key);
}
