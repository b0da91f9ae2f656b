/*
 * Name-keyed string-value operations shared by HeaderSet and QueryStringHeaderSet: replace,
 * append, list, count and enumerate names.
 */
package com.fenlefen.mime;

import java.util.Iterator;

public interface Headers {
	public void setHeader(String header, String v);

	public void addHeader(String header, String v);

	public Iterator<String> getHeaders(String name);

	public int getHeadersSize(String name);

	public Iterator<String> getHeaderNames();
}
