package com.fenlefen.common;

/**
 * Switches read from the JVM system property of the same name, e.g.
 * -DCaseSensitiveQueryParams=true. An unset property is false.
 */
public enum SystemProperty {
	ContentTypeCharSetInQuotes,
	CaseSensitiveQueryParams;

	public boolean getBoolean() {
		// True only for the text "true", in any case.
		return Boolean.getBoolean(name());
	}
}
