/*
 * Checks QueryStringHeaderSet, which matches parameter names ignoring case unless the
 * CaseSensitiveQueryParams property is on when it is constructed. It also checks single and
 * multi-valued lookup, merging with add, and removal.
 */
package com.fenlefen.mime;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Iterator;

import org.junit.jupiter.api.Test;

class QueryStringHeaderSetTest {

	@Test
	void holdsParameterValuesIgnoringNameCase() {
		QueryStringHeaderSet q = new QueryStringHeaderSet();
		q.addHeader("id", "1");
		q.addHeader("ID", "2");
		q.setHeader("page", "3");
		// A name with two values gives a list, while a single value comes back as a plain string.
		assertEquals(Arrays.asList("1", "2"), q.get("Id"));
		assertEquals(Arrays.asList("1", "2"), q.getHeaderValues("id"));
		assertEquals(2, q.getHeadersSize("id"));
		assertEquals("3", q.get("PAGE"));
		assertTrue(q.containsKey("Page"));
		// Unlike HeaderSet, an absent name gives null here rather than an empty iterator.
		assertNull(q.getHeaders("missing"));
		assertNull(q.getHeaderValues("missing"));
		assertEquals(0, q.getHeadersSize("missing"));
		Iterator<String> values = q.getHeaders("id");
		assertEquals("1", values.next());

		QueryStringHeaderSet other = new QueryStringHeaderSet();
		other.addHeader("Id", "9");
		other.addHeader("new", "n");
		q.add(other);
		// add replaces id's two values with the other set's single value and shares its header
		// object for the new name.
		assertEquals("9", q.get("id"));
		assertSame(other.getHeader("new"), q.getHeader("new"));
		assertEquals(3, q.size());
		assertEquals(q.getHeaderSet(), q.getHeaders().keySet());
		// getHeaders exposes an unmodifiable map keyed like getHeaderSet.
		assertThrows(UnsupportedOperationException.class, () -> q.getHeaders().clear());

		q.setHeader("page", other.getHeader("new"));
		assertEquals("n", q.get("page"));
		assertNotNull(q.remove("PAGE"));
		assertFalse(q.containsKey("page"));
		// After page is removed, the names are expected to read id then new.
		assertEquals(Arrays.asList("id", "new"), Arrays.asList(q.getHeaderSet().toArray()));
	}

	@Test
	void caseSensitiveQueryParamsPropertyKeepsCaseApart() {
		System.setProperty("CaseSensitiveQueryParams", "true");
		QueryStringHeaderSet q;
		try {
			q = new QueryStringHeaderSet();
		} finally {
			// The property only has to be set while the set is constructed, and clearing it
			// afterwards keeps other tests case-insensitive.
			System.clearProperty("CaseSensitiveQueryParams");
		}
		q.addHeader("id", "1");
		q.addHeader("ID", "2");
		assertEquals("1", q.get("id"));
		assertEquals("2", q.get("ID"));
		assertFalse(q.containsKey("Id"));
		assertEquals(2, q.size());
	}
}
