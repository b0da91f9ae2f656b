/*
 * Checks ContentType parsing of a type plus parameters, including quoting and escapes. It also
 * checks that malformed parameters either throw ParseException or are logged while the parameters
 * parsed so far are kept. The remaining tests cover toString quoting, the charset quoting switch
 * read at class load, wildcard and StringTree matching, equality, and ContentID angle brackets.
 */
package com.fenlefen.mime;

import static org.junit.jupiter.api.Assertions.*;

import com.fenlefen.common.util.StringTree;

import java.net.URL;
import java.net.URLClassLoader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class ContentTypeTest {

	private static ContentType parse(String s) throws ParseException {
		return (ContentType) ContentType.PARSER.parse(s);
	}

	@Test
	void parsesTypeAndParameters() throws Exception {
		// The boundary is quoted and holds an escaped quote and a semicolon. The expected value is
		// unescaped, and the quoted semicolon does not start a new parameter. The leading space
		// before the type is ignored.
		ContentType ct = parse(" multipart/related; type=\"text/xml\"; boundary=\"a\\\"b;c\"; start=x");
		assertEquals("multipart/related", ct.getType());
		assertEquals("multipart", ct.getMainType());
		assertEquals("related", ct.getSubType());
		assertEquals("text/xml", ct.get("type"));
		assertEquals("a\"b;c", ct.get("boundary"));
		assertEquals("x", ct.get("start"));
		// size counts only the parameters, here 3, not the type.
		assertEquals(3, ct.size());

		ContentType bare = parse("text");
		assertEquals("text", bare.getType());
		assertEquals("text", bare.getMainType());
	}

	@Test
	void malformedValueThrowsOrLogsAndKeepsParametersReadSoFar() throws Exception {
		// A space between the type and ';' is rejected, as is a quoted value with no closing
		// quote.
		assertThrows(ParseException.class, () -> parse("text ;x=1"));
		assertThrows(ParseException.class, () -> parse("text/plain; a=\"abc"));

		final List<LogRecord> logged = new ArrayList<LogRecord>();
		// The handler collects records published on the logger name Trace writes to, so the logged
		// message can be checked.
		Handler h = new Handler() {
			public void publish(LogRecord r) { logged.add(r); }
			public void flush() { }
			public void close() { }
		};
		Logger log = Logger.getLogger("com.fenlefen.trace");
		log.addHandler(h);
		try {
			// A trailing parameter with no '=' is logged instead of thrown, and the charset parsed
			// before it is kept.
			ContentType ct = parse("text/plain; charset=utf-8; broken");
			assertEquals("utf-8", ct.get("charset"));
			assertEquals(1, ct.size());
		} finally {
			// The handler is removed in finally so it does not keep collecting records in later
			// tests.
			log.removeHandler(h);
		}
		assertEquals(1, logged.size());
		assertTrue(logged.get(0).getMessage().contains("expected '='"));
	}

	@Test
	void toStringQuotesParametersAndKeepsAnUnquotedCharset() throws Exception {
		// Parameters are written after "; ". Any parameter other than charset is quoted, as a=1
		// becomes a="1", while a parsed charset keeps its original quoting.
		assertEquals("text/plain; charset=utf-8", parse("text/plain;charset=utf-8").toString());
		assertEquals("text/plain; charset=\"utf-8\"", parse("text/plain; charset=\"utf-8\"").toString());
		assertEquals("text/xml; a=\"1\"", parse("text/xml; a=1").toString());
		ContentType made = new ContentType(ContentType.Authority.MIME, "text/plain");
		made.put("charset", "utf-8");
		// A charset set with put, having no parsed form, is written quoted.
		assertEquals("text/plain; charset=\"utf-8\"", made.toString());
	}

	@Test
	void charsetInQuotesPropertyQuotesEveryCharset() throws Exception {
		// The property is read when ContentType loads, so a fresh loader reads it again.
		System.setProperty("ContentTypeCharSetInQuotes", "true");
		// A loader with a null parent loads ContentType anew, so its static state is set up again
		// with the property on. Reflection is needed because that class is not the test's
		// ContentType.
		URL classes = ContentType.class.getProtectionDomain().getCodeSource().getLocation();
		try (URLClassLoader fresh = new URLClassLoader(new URL[] { classes }, null)) {
			Object parser = fresh.loadClass(ContentType.class.getName()).getField("PARSER").get(null);
			Object ct = parser.getClass().getMethod("parse", String.class).invoke(parser, "text/plain; charset=utf-8");
			assertEquals("text/plain; charset=\"utf-8\"", ct.toString());
		} finally {
			// Clearing the property keeps other tests on the default, unquoted behaviour.
			System.clearProperty("ContentTypeCharSetInQuotes");
		}
	}

	@Test
	void matchesByExactOrWildcardEntry() throws Exception {
		ContentType xml = parse("text/xml; a=1");
		StringTree<String> tree = new StringTree<String>();
		tree.add("text/*", "text/*");
		tree.add("text/xml", "text/xml");
		assertTrue(xml.matches(tree));
		assertTrue(parse("text/html").matches(tree));
		assertFalse(parse("image/png").matches(tree));

		ContentType any = parse("*/*");
		assertTrue(any.hasWildcard());
		assertFalse(xml.hasWildcard());
		assertTrue(parse("image/png").matches(any));
		assertTrue(xml.matches(parse("text/xml")));
		assertFalse(xml.matches(parse("text/html")));

		// Equality and hashCode take both the type and the parameters into account.
		assertEquals(xml, parse("text/xml;a=1"));
		assertEquals(xml.hashCode(), parse("text/xml;a=1").hashCode());
		assertNotEquals(xml, parse("text/xml; a=2"));
		assertNotEquals(xml, parse("text/html; a=1"));
	}

	@Test
	void contentIdStripsAndRestoresAngleBrackets() throws Exception {
		ContentID id = (ContentID) ContentID.headerParser.parse("<part1@example>");
		assertEquals("part1@example", id.getId());
		assertEquals("<part1@example>", id.toString());
		// toString adds angle brackets even when the parsed value had none.
		assertEquals("<bare>", ContentID.headerParser.parse("bare").toString());
		assertTrue(ContentID.containsAngleBrackets("<a>"));
		// Both the opening and the closing bracket are needed.
		assertFalse(ContentID.containsAngleBrackets("<a"));
	}
}
