/*
 * Parses a Content-Type header value into a ContentType: a type token, a '/', a subtype token,
 * then ';'-separated name=value parameters stored as map entries. Tokens end at whitespace or a
 * tspecial character, and quoted values are unescaped. A missing ';', '=' or parameter value is
 * traced and ends parsing early, returning what was gathered so far, while a bad type separator or
 * an unterminated quote throws ParseException.
 */
package com.fenlefen.mime;

import com.fenlefen.trace.Trace;

import java.text.ParseException;

public class ContentTypeHeaderParser extends HeaderParser {

	public ContentTypeHeaderParser() {
		super("Content-Type");
	}

	private static int skipWhite(String s, int i) {
		int len = s.length();
		while (i < len && Character.isWhitespace(s.charAt(i)))
			i++;
		return i;
	}

	private static int skipToken(String s, int i, StringBuffer res) {
		int len = s.length();
		while (i < len) {
			char c = s.charAt(i);
			if (Character.isWhitespace(c) || isTspecial(c))
				break;
			res.append(c);
			i++;
		}
		return i;
	}

	/**
	 * Starts on the opening quote; a backslash copies the following char literally, and the
	 * returned index is just past the closing quote.
	 */
	private static int skipQuotedString(String s, int off, StringBuffer res) throws ParseException {
		int len = s.length();
		int i = off + 1;
		while(true) {
			if (i >= len)
				throw new ParseException("unterminated quoted string", off);
			char c = s.charAt(i);
			if (c == '"')
				break;
			if (c == '\\') {
				i++;
				if (i >= len)
					throw new ParseException("unterminated quoted string", off);
				c = s.charAt(i);
			}
			res.append(c);
			i++;
		}
		return i+1;
	}

	private static boolean isTspecial(char c) {
		return (c == '(' || c == ')' || c == '<' || c == '>' || c == '@' || c == ',' || 
				c == ';' || c == ':' || c == '\\' || c == '"' || c == '/' || c == '[' || c == ']'
				|| c == '?' || c == '=');
	}

	public Object parse(String value) throws ParseException {
		if (Trace.isVerboseEnabled())
			Trace.verbose("Parsing content type header with value: " + value);

        int len = value.length();
        int i = 0;

		i = skipWhite(value, i);
		StringBuffer buf = new StringBuffer();
		i = skipToken(value, i, buf);
		// Input such as "text" ends right after the first token, giving a bare type with no
		// subtype and no parameters.
		if (i == len)
			return new ContentType(ContentType.Authority.MIME, buf.toString());

		if (value.charAt(i) != '/')
			throw new ParseException("malformed content type", i);

		buf.append('/');
		i = skipToken(value, i + 1, buf);

		ContentType ct = new ContentType(ContentType.Authority.MIME, buf.toString());

		while (i != len) {
			i = skipWhite(value, i);
			if (i == len)
				break;

			// should be a ';'
			if (value.charAt(i) != ';') {
				Trace.error("Malformed content type (expected ';' char) : " + value);
				break;
			}
			i += 1;

			i = skipWhite(value, i);
			if (i == len)
				break;
			// The name runs up to the next '=' without trimming, so "; charset =x" stores the key
			// "charset " with its trailing space.
			int j = value.indexOf('=', i);
			if (j == -1) {
				Trace.error("Invalid header syntax (expected '=' char) : " + value);
				break;
			}
			String name = value.substring(i, j);
			i = skipWhite(value, j+1);
			if (i == len) {
				Trace.error("Invalid header syntax (expected parameter value) : " + value);
				break;
			}

			buf = new StringBuffer();
			boolean inQuotes = false;
			switch (value.charAt(i)) {
			case '"':
				inQuotes = true;
				i = skipQuotedString(value, i, buf);
				break;
			default:
				i = skipToken(value, i, buf);
				break;
			}

			String val = buf.toString();
			ct.put(name, val);			
			// Records whether charset was quoted so toString can write it the same way; a later
			// charset parameter overwrites both the value and this flag.
			if ("charset".equalsIgnoreCase(name)) {
			    ct.setUseCharsetInQuotes(inQuotes);
			}
		}

		return ct;
	}

}
