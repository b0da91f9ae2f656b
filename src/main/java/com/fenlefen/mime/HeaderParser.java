/*
 * Base for per-header parsers: keeps the header name and turns a raw value into an object.
 */
package com.fenlefen.mime;

import java.text.ParseException;

public abstract class HeaderParser {
	String headerName;

	public HeaderParser(String headerName) {
		this.headerName = headerName;
	}

	abstract public Object parse(String str) throws ParseException;

}
