/*
 * Checks HeaderSet as a case-insensitive, multi-valued header store. parseMIME reads a header
 * block up to its blank line and leaves the stream at the first body byte. write replays the
 * parsed bytes unchanged until the set is edited, and after an edit it rebuilds lines in name
 * order. Further tests cover lookup through the Headers and Dictionary views, copying between
 * sets, parsed-value lookup, and moving content headers into a separate set.
 */
package com.fenlefen.mime;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

class HeaderSetTest {

	private static InputStream in(String s) {
		return new ByteArrayInputStream(s.getBytes());
	}

	private static HeaderSet parse(String s) throws IOException {
		HeaderSet hs = new HeaderSet();
		hs.parseMIME(in(s));
		return hs;
	}

	private static String written(HeaderSet hs) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		hs.write(out, 0);
		return out.toString("ISO-8859-1");
	}

	private static List<String> list(Iterator<String> it) {
		List<String> l = new java.util.ArrayList<String>();
		while (it.hasNext())
			l.add(it.next());
		return l;
	}

	@Test
	void parseMIMEReadsTheBlockUpToTheEmptyLine() throws IOException {
		// The input has one name in two cases, a folded continuation line, and body bytes after
		// the blank line.
		InputStream is = in("Content-Type: text/plain\r\nX-A: 1\r\nx-a:2\r\nSubject: hello\r\n\tworld\r\n\r\nBODY");
		HeaderSet hs = new HeaderSet();
		hs.parseMIME(is);
		assertEquals("text/plain", hs.getHeader("content-type"));
		assertEquals(Arrays.asList("1", "2"), list(hs.getHeaders("X-A")));
		// A folded value keeps its CR LF and leading tab.
		assertEquals("hello\r\n\tworld", hs.getHeader("Subject"));
		// Names come back in case-insensitive alphabetical order, not input order, and a repeated
		// name keeps its first spelling.
		assertEquals(Arrays.asList("Content-Type", "Subject", "X-A"), list(hs.getHeaderNames()));
		assertEquals('B', is.read());

		// Bare LF line endings are accepted.
		assertEquals("1", parse("A: 1\n\n").getHeader("A"));

		is = in("\r\nBody: not a header\r\n\r\n");
		hs = new HeaderSet();
		hs.parseMIME(is);
		assertFalse(hs.getNames().hasNext());
		assertEquals("", written(hs));
		assertEquals('B', is.read());
	}

	@Test
	void parseMIMERejectsBareCRAndEarlyEnd() {
		// A CR must be followed by LF, both inside a header line and in the closing blank line.
		// Input that ends before the blank line throws.
		IOException e = assertThrows(IOException.class, () -> parse("A: 1\rB: 2\r\n\r\n"));
		assertEquals("CR not followed by LF", e.getMessage());
		e = assertThrows(IOException.class, () -> parse("A: 1\r\n\rX"));
		assertEquals("CR not followed by LF", e.getMessage());
		assertThrows(IOException.class, () -> parse("A: 1"));
		assertThrows(IOException.class, () -> parse("A"));
	}

	@Test
	void looksUpAndEditsHeadersIgnoringCase() throws Exception {
		HeaderSet hs = new HeaderSet();
		Headers headers = hs;
		headers.addHeader("X-A", "1");
		headers.addHeader("x-a", "2");
		ContentType ct = (ContentType) ContentType.PARSER.parse("text/xml");
		// A parsed object can be stored as a value. getParsed hands back that same instance, and
		// getHeader gives its text form.
		hs.addHeader("Content-Type", ct);
		assertEquals(2, hs.getHeadersSize("X-A"));
		assertEquals(0, hs.getHeadersSize("missing"));
		assertFalse(hs.getHeaders("missing").hasNext());
		assertTrue(hs.hasHeader("CONTENT-TYPE"));
		assertSame(ct, hs.getParsed(ContentType.PARSER));
		assertEquals("text/xml", hs.getHeader("content-type"));

		com.fenlefen.common.Dictionary dict = hs;
		assertTrue(dict.containsKey("x-A"));
		assertEquals("text/xml", dict.get("Content-Type"));
		// A name with several values yields a list through Dictionary.get.
		assertEquals("[1, 2]", dict.get("X-A").toString());
		assertNull(dict.get("missing"));

		// setHeader replaces every value stored under any spelling of the name.
		headers.setHeader("x-a", "3");
		assertEquals(Arrays.asList("3"), list(hs.getHeaders("X-A")));
		hs.remove("X-A");
		assertFalse(hs.containsKey("x-a"));
		assertEquals(Arrays.asList("Content-Type"), list(hs.getNames()));

		// Null values are rejected by each overload and leave no entry behind.
		assertThrows(IllegalArgumentException.class, () -> hs.setHeader("A", (String) null));
		assertThrows(IllegalArgumentException.class, () -> hs.setHeader("A", (Object) null));
		assertThrows(IllegalArgumentException.class, () -> hs.addHeader("A", (String) null));
		assertThrows(IllegalArgumentException.class, () -> hs.addHeader("A", (Object) null));
		assertFalse(hs.hasHeader("A"));
	}

	@Test
	void copiesEntriesBetweenSets() throws IOException {
		HeaderSet a = parse("A: 1\r\nB: 2\r\n\r\n");
		HeaderSet copy = new HeaderSet(a);
		copy.addHeader("A", "x");
		// The copy does not share value lists with its source.
		assertEquals(1, a.getHeadersSize("A"));

		HeaderSet b = new HeaderSet();
		b.addHeader("a", "0");
		// addHeaders appends after the values already present under the same name.
		b.addHeaders(a);
		assertEquals(Arrays.asList("0", "1"), list(b.getHeaders("A")));
		assertEquals("2", b.getHeader("B"));

		// cloneHeader finds the entry ignoring case and gives null for an absent name.
		HeaderSet.Header clone = a.cloneHeader("b");
		assertEquals("2", clone.toString());
		assertNull(a.cloneHeader("missing"));

		// The entry taken from A is stored under the new name C, giving three names in b.
		b.setHeaderEntry("C", a.getHeaderEntry("A"));
		assertEquals("1", b.getHeader("c"));
		assertEquals(3, b.entrySet().size());
	}

	@Test
	void getParsedGivesNullForMissingOrMalformedHeaders() throws IOException {
		HeaderSet hs = parse("Content-Type: multipart/mixed; boundary=\"xy\"\r\nContent-ID: <p1>\r\nX-Type: text ;x=1\r\n\r\n");
		ContentType ct = (ContentType) hs.getParsed(ContentType.PARSER);
		assertEquals("multipart/mixed", ct.getType());
		assertEquals("xy", ct.get("boundary"));
		assertEquals("p1", ((ContentID) hs.getParsed(ContentID.headerParser)).getId());
		// A malformed or absent header gives null here instead of a ParseException.
		assertNull(hs.getParsed(ContentType.PARSER, "X-Type"));
		assertNull(hs.getParsed(ContentType.PARSER, "Missing"));
	}

	@Test
	void writeReplaysParsedBytesUntilChangedThenRebuilds() throws IOException {
		HeaderSet hs = parse("b:  2\r\nA: 1\r\nContent-Length: 5\r\n\r\n");
		// The replay keeps the original spacing, order and Content-Length line, and it omits the
		// blank line. LF-only input is replayed with LF.
		assertEquals("b:  2\r\nA: 1\r\nContent-Length: 5\r\n", written(hs));
		assertEquals("b: 2\nA: 1\n", written(parse("b: 2\nA: 1\n\n")));

		hs.addHeader("C", "3");
		hs.addHeader("c", "4");
		// After an edit, lines are rebuilt in case-insensitive name order with one space after the
		// colon and CR LF endings. Content-Length is left out, and c joins C under its first
		// spelling.
		assertEquals("A: 1\r\nb: 2\r\nC: 3\r\nC: 4\r\n", written(hs));

		HeaderSet single = parse("A: 1\r\nB: 22\r\n\r\n");
		// getHeadersLength matches the byte length that write produces for an unedited set.
		assertEquals(written(single).length(), single.getHeadersLength());
	}

	@Test
	void separateContentHeadersMovesThemOut() throws IOException {
		HeaderSet hs = parse("Host: h\r\nContent-Type: text/plain\r\nContent-Length: 5\r\ncontent-id: <i>\r\n\r\n");
		HeaderSet content = hs.separateContentHeaders();
		// Content-Type and content-id move to the returned set, Content-Length goes to neither
		// set, and only Host remains in the original.
		assertEquals(Arrays.asList("content-id", "Content-Type"), list(content.getHeaderNames()));
		assertEquals("text/plain", content.getHeader("Content-Type"));
		assertEquals("Host: h\r\n", written(hs));
	}
}
