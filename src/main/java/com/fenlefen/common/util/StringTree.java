package com.fenlefen.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A tree of the added keys, one character a step. A '*' in an added key matches any run of
 * characters; where an exact entry and a wildcard entry both match, the exact one wins.
 */
public class StringTree<T> {
	private final Map<Character, StringTree<T>> children = new HashMap<Character, StringTree<T>>();
	private T value;

	public void add(String key, T value) {
		StringTree<T> node = this;
		for (int i = 0; i < key.length(); i++) {
			StringTree<T> next = node.children.get(key.charAt(i));
			if (next == null) {
				next = new StringTree<T>();
				node.children.put(key.charAt(i), next);
			}
			node = next;
		}
		// Adding a key again replaces its value.
		node.value = value;
	}

	/**
	 * Returns the value of an entry that matches the key, or null when none does.
	 */
	public T find(String key) {
		return find(key, 0);
	}

	private T find(String key, int i) {
		T found = null;
		if (i == key.length())
			found = value;
		else if (children.containsKey(key.charAt(i)))
			found = children.get(key.charAt(i)).find(key, i + 1);
		// The '*' branch is tried only when the exact path found nothing, so an exact entry wins.
		StringTree<T> star = children.get('*');
		for (int j = i; found == null && star != null && j <= key.length(); j++)
			found = star.find(key, j);
		return found;
	}
}
