/*
 * Checks that BoundaryInputStream splits a stream at "--BOUND" delimiters into a prologue, one
 * body per nextPart call and an epilogue. Each part's headers are parsed from the part stream
 * itself, and its body is then read to the end. Malformed input is expected to fail with specific
 * IOException messages, some at construction and some on nextPart or read.
 */
package com.fenlefen.mime;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

class BoundaryInputStreamTest {

	private static final byte[] BOUNDARY = "BOUND".getBytes();

	private static BoundaryInputStream open(String s) throws IOException {
		return new BoundaryInputStream(new ByteArrayInputStream(s.getBytes()), BOUNDARY);
	}

	/**
	 * Characters cycle through 23 values starting at first, so 'a' gives 'a' to 'w'. length must
	 * be at least 4, since the four middle positions are overwritten.
	 */
	private static String filler(int length, char first) {
		char[] c = new char[length];
		for (int i = 0; i < length; i++)
			c[i] = (char) (first + i % 23);
		// A CR LF and dashes inside the body that do not form a delimiter.
		c[length / 2] = '\r';
		c[length / 2 + 1] = '\n';
		c[length / 2 + 2] = '-';
		c[length / 2 + 3] = '-';
		return new String(c);
	}

	/**
	 * A 7-byte chunk forces many short reads, which cross the stream's internal refills at
	 * unaligned points. ISO-8859-1 turns each byte back into one char for comparison with the
	 * ASCII bodies.
	 */
	private static String readBody(BoundaryInputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[7];
		int n;
		while ((n = in.read(chunk, 0, chunk.length)) != -1)
			out.write(chunk, 0, n);
		return out.toString("ISO-8859-1");
	}

	@Test
	void splitsBodyIntoPartsWithPrologueAndEpilogue() throws IOException {
		String prologue = "preamble\r\n";
		// The first part ends so that its delimiter straddles the first 4096-byte fill.
		String part1 = filler(4096 - 6 - prologue.length() - "--BOUND\r\nId: 1\r\n\r\n".length(), 'a');
		String part2 = filler(9000, 'A');
		// The space after the second delimiter is expected to be accepted before its CR LF. The
		// closing "--BOUND--" is followed by an epilogue.
		BoundaryInputStream in = open(prologue + "--BOUND\r\nId: 1\r\n\r\n" + part1
				+ "\r\n--BOUND \r\nId: 2\r\n\r\n" + part2 + "\r\n--BOUND--\r\nthe end");
		// The expected prologue keeps the CR LF that precedes the first delimiter.
		assertEquals(prologue, in.prologue.toString());

		String[] bodies = { part1, part2 };
		for (int i = 0; i < bodies.length; i++) {
			assertTrue(in.nextPart());
			HeaderSet hs = new HeaderSet();
			hs.parseMIME(in);
			assertEquals(String.valueOf(i + 1), hs.getHeader("Id"));
			// The body handed back excludes the CR LF that belongs to the next delimiter.
			assertEquals(bodies[i], readBody(in));
		}
		assertFalse(in.nextPart());
		assertEquals("the end", in.epilogue.toString());

		// With nothing before the first delimiter or after the closing one, prologue and epilogue
		// are null rather than empty.
		BoundaryInputStream plain = open("--BOUND\r\n\r\nx\r\n--BOUND--");
		assertNull(plain.prologue);
		assertTrue(plain.nextPart());
		// No headers are parsed here, so the empty header block's CR LF stays at the start of the
		// body.
		assertEquals("\r\nx", readBody(plain));
		assertFalse(plain.nextPart());
		assertNull(plain.epilogue);
	}

	@Test
	void reportsMalformedBodies() throws IOException {
		// The constructor itself searches for the first delimiter, so input without one fails when
		// the stream is opened.
		IOException e = assertThrows(IOException.class, () -> open("no delimiter " + filler(5000, 'a')));
		assertEquals("EOF before expected boundary", e.getMessage());

		BoundaryInputStream unended = open("--BOUND\r\n" + filler(5000, 'a'));
		assertTrue(unended.nextPart());
		e = assertThrows(IOException.class, () -> readBody(unended));
		assertEquals("EOF before expected boundary", e.getMessage());

		// A non-space character right after the boundary text makes the line malformed.
		e = assertThrows(IOException.class, () -> open("--BOUNDx\r\nbody\r\n--BOUND--").nextPart());
		assertEquals("malformed boundary line", e.getMessage());

		// A delimiter at end of input needs either a line end or the closing "--".
		e = assertThrows(IOException.class, () -> open("--BOUND").nextPart());
		assertEquals("no line terminator/end marker after boundary", e.getMessage());

		BoundaryInputStream unread = open("--BOUND\r\nbody\r\n--BOUND--");
		assertTrue(unread.nextPart());
		// Moving on before the body is drained throws, yet the body stays readable in full
		// afterwards.
		e = assertThrows(IOException.class, unread::nextPart);
		assertEquals("residual data after reading previous body", e.getMessage());
		assertEquals("body", readBody(unread));
	}
}
