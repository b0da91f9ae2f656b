/*
 * Keeps MIME-style headers as a case-insensitive, alphabetically ordered map from name to a list
 * of values. Each value is held as raw text, as a parsed object, or as both. parseMIME fills the
 * map from a byte stream and keeps the exact bytes it read in origHeaders, so write can replay
 * them unchanged. Methods such as setHeader, addHeader and remove drop those bytes, after which
 * write rebuilds the block from the map. Lookups return the first value, all values as strings, or
 * a parsed form produced through a HeaderParser.
 */
package com.fenlefen.mime;

import com.fenlefen.common.Dictionary;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class HeaderSet implements Headers, Dictionary {

    /**
     * All values stored under one header name, in the order they were added; the copy constructor
     * copies the list but shares the Header objects.
     */
    public static class HeaderEntry extends ArrayList<Header> {
		private static final long serialVersionUID = -8747545709435730451L;
		public HeaderEntry() {}
        public HeaderEntry(HeaderEntry h) {
            super(h);
        }
    }

    /**
     * Keys compare case-insensitively, so "content-type" and "Content-Type" share one entry, and a
     * later put keeps the spelling of the key first stored. Iteration, and so write, runs in
     * case-insensitive alphabetical order rather than arrival order.
     */
    private Map<String, HeaderEntry> map = new TreeMap<String,HeaderEntry>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Exact bytes consumed by the last completed parseMIME, including the terminating empty line.
     * While this is non-null, write sends these bytes instead of the map, so any change to the map
     * has to null it.
     */
    private ByteArrayOutputStream origHeaders;

    /**
     * Separators used by write and counted by getHeadersLength.
     */
    public final static String CRLF = "\r\n";
    public final static String COLONSPACE = ": ";

    public HeaderSet() {}

    /**
     * Copies each value list, so adding or removing values in one set leaves the other unchanged,
     * though both still point at the same Header objects. A null argument gives an empty set, and
     * origHeaders is not carried over.
     */
    public HeaderSet(HeaderSet h) {
	if (h != null)
	   for (Map.Entry<String,HeaderSet.HeaderEntry> e : h.entrySet())
	     map.put(e.getKey(), new HeaderEntry(e.getValue()));
    }

    public String toString() {
	return map.toString();
    }

    /**
     * One header value kept as raw text, as a parsed object, or as both once toString has rendered
     * a parsed object; setString and setParsed each clear the other form.
     */
    public static class Header implements Serializable {
        private static final long serialVersionUID = -8704127363471203404L;
        private String raw = null;
        private Object cooked = null;

        public String toString() {
            // Renders a parsed value once and caches the text in raw, so later calls, equals and
            // hashCode reuse that string.
            if (raw == null && cooked != null)
                raw = cooked.toString();
            return raw;
        }

	/**
	 * Wraps the text form in a one-element iterator, or returns null when the value has no text
	 * form.
	 */
	public Iterator<String> getStringValues(){
	    ArrayList<String> arr = new ArrayList<String>();
	    String str = toString();	
	    if (str == null)
		return null;	
	    arr.add(str);
	    return arr.iterator();
	}

	/**
	 * Returns the stored parsed object if there is one; otherwise parses raw on every call without
	 * keeping the result.
	 */
	public Object getParsed(HeaderParser p) throws ParseException {
            return cooked != null ? cooked : p.parse(raw);
        }

	public void setParsed(Object o) {
            raw = null;
            cooked = o;
        }

	public void setString(String s) {
            raw = s;
            cooked = null;
        }

        public Header(Object o) {
	    setParsed(o);
        }

        public Header(String s) {
            setString(s);
	}

	/**
	 * Equality and hash code compare the text form only, so a parsed value equals a raw value that
	 * renders to the same string.
	 */
	public boolean equals(Object other) {
	    return (other instanceof Header) &&                 
		   toString().equals(((Header)other).toString());
	}
	
	public int hashCode() {
	    return toString().hashCode();
	}
	
	/**
	 * Length in chars of the text form, summed by getHeadersLength.
	 */
	public int getLength() {
            return toString().length();
        }
    }

    /**
     * A HeaderEntry argument is stored as that very list, replacing all values; any other object
     * becomes the single parsed value. Overloads are chosen by static type, so a String passed as
     * Object lands here and is held as a parsed object, which getParsed then returns without
     * parsing.
     */
    public void setHeader(String header, Object o) {
	if (o == null) throw new IllegalArgumentException("Can not set header to null");
        origHeaders = null;
	if (o instanceof HeaderEntry )
	    map.put(header, ((HeaderEntry)o));
	else
	    setNewHeader(header,o);
    }

    /**
     * Replaces all values under the name with the given list, stored as is rather than copied.
     */
    public void setHeaderEntry(String header,HeaderEntry values) {
		origHeaders = null;
	    	map.put(header, values);    
		
    }

    /**
     * Appends one parsed value, creating the entry when the name is absent.
     */
    public void addHeader(String header, Object o) {
	if (o == null) throw new IllegalArgumentException("Can not set header to null");	
        origHeaders = null;
        addHeaderValue(header, o);
    }

    public void setHeader(String header, String o) {
	if (o == null) throw new IllegalArgumentException("Can not set header to null");	
        origHeaders = null;
		setNewHeader(header, o);
    }

    /**
     * Replaces whatever was stored under the name with a fresh one-value entry.
     */
    private void setNewHeader(String header, Object o) {
	    HeaderEntry values = new HeaderEntry();
	    values.add(new Header(o));
	    map.put(header, values);    
    }

    private void setNewHeader(String header, String o) {
	    HeaderEntry values = new HeaderEntry();
	    values.add(new Header(o));
	    map.put(header, values);    
    }

    private void addHeaderValue(String header, Object o) {
	    HeaderEntry values = map.get(header);
	    if (values != null)
		values.add(new Header(o));
	    else 
		setNewHeader(header, o);
    }

    /**
     * Appends to the list found case-insensitively, or starts a new one. origHeaders is left
     * untouched, which parseMIME relies on while it is still collecting bytes.
     */
    private void addHeaderValue(String header, String o) {
	    HeaderEntry values = map.get(header);
	    if (values != null)
			values.add(new Header(o));
	    else 
			setNewHeader(header, o);
    }

    public void addHeader(String header, String o) {
	if (o == null) throw new IllegalArgumentException("Can not set header to null");
        origHeaders = null;
        addHeaderValue(header, o);
    }

    /**
     * Returns a view over the map's entries. Its mutating methods, and its iterator's remove,
     * clear origHeaders before delegating, so edits made through the view stop write from
     * replaying stale bytes.
     */
    public Set<Map.Entry<String, HeaderEntry>> entrySet() {
      return new Set<Map.Entry<String, HeaderEntry>>() {
        private final Set<Map.Entry<String, HeaderEntry>> s = map.entrySet();

        public int size() { return s.size(); }
        public boolean isEmpty() { return s.isEmpty(); }
        public boolean contains(Object o) { return s.contains(o); }
        public Iterator<Map.Entry<String, HeaderSet.HeaderEntry>> iterator() {
          return new Iterator<Map.Entry<String, HeaderSet.HeaderEntry>>() {
            private final Iterator<Map.Entry<String, HeaderSet.HeaderEntry>> i = s.iterator();
            public boolean hasNext() { return i.hasNext(); }
            public Map.Entry<String, HeaderSet.HeaderEntry> next() { return i.next(); }
            public void remove() { origHeaders = null; i.remove(); }
          };
        }
        public Object[] toArray() { return s.toArray(); }
        public <T> T[] toArray(T[] a) { return s.toArray(a); }
        public boolean add(Map.Entry<String, HeaderSet.HeaderEntry> e) { origHeaders = null; return s.add(e); }
        public boolean remove(Object o) { origHeaders = null; return s.remove(o); }
        public boolean containsAll(Collection<?> c) { return s.containsAll(c); }
        public boolean addAll(Collection<? extends Map.Entry<String, HeaderSet.HeaderEntry>> c) { origHeaders = null; return s.addAll(c); }
        public boolean retainAll(Collection<?> c) { origHeaders = null; return s.retainAll(c); }
        public boolean removeAll(Collection<?> c) { origHeaders = null; return s.removeAll(c); }
        public void clear() { origHeaders = null; s.clear(); }
      };
    }

    /**
     * Parses only the first value stored under headerName; an absent name and a ParseException
     * both yield null.
     */
    public Object getParsed(HeaderParser p,String headerName){
    	HeaderEntry headers = map.get(headerName);

	   if(headers == null) 
			return null;

		assert headers.size()>0;
		Header h = headers.get(0);
		try {
			return h!=null ? h.getParsed(p) : null;
		} catch(ParseException pe) {
			return null;
		}		
    }
    
    /**
     * Looks up the header named by the parser's own headerName field.
     */
    public Object getParsed(HeaderParser p){
    	return getParsed(p,p.headerName);
    }

    /**
     * Copies the text forms into a new list, so the iterator reflects the values at call time; an
     * absent name gives an empty iterator, not null.
     */
    public Iterator<String> getHeaders(String name) {
        HeaderEntry values = map.get(name);
        if (values != null) {
            ArrayList<String> headerStringValues = new ArrayList<String>(values.size() );
            for(int i=0; i < values.size(); i ++)
                headerStringValues.add(values.get(i).toString());

            return headerStringValues.iterator();
        }
        return new ArrayList<String>().iterator();
    }

    public int getHeadersSize(String name) {
		HeaderEntry values = map.get(name);
		return  values != null ? values.size() : 0;  
    }

    /**
     * Counts chars, not encoded bytes: the name and ": " once per name, plus each value and its
     * CRLF. For Host with the single value a.b this gives 4 + 2 + 3 + 2 = 11, the length of "Host:
     * a.b\r\n".
     */
    public int getHeadersLength() {
        int length = 0;
        for(Map.Entry<String, HeaderEntry> entry: entrySet()) {
            length += entry.getKey().length() + COLONSPACE.length();
            for(Header h : entry.getValue()) {
                length += h.getLength() + CRLF.length();
            }
        }

        return length;
    }

    public Iterator<String> getHeaderNames() {
	    return getNames();
    }

    /**
     * Text of the first value only, or null when the name is absent.
     */
    public String getHeader(String name) {
        ArrayList<Header> values = map.get(name);
        if (values != null)
            return values.get(0).toString();
        return null;
    }

    /**
     * Detached copy of the first value, built from its text, so a parsed value comes back as raw
     * text; null when the name is absent or its list is empty.
     */
    public Header cloneHeader(String name) {
        ArrayList<Header> values = map.get(name);
        if ((values != null) && (values.size() > 0))
            return new Header(values.get(0).toString());
        return null;
    }

    /**
     * Appends every value of hs under the same names. Names new to this set take hs's own list
     * object rather than a copy.
     */
    public void addHeaders(HeaderSet hs) {
		if (hs == null) return;
		
		for (Map.Entry<String,HeaderEntry> e : hs.entrySet())
			addHeaderValues(e.getKey(), e.getValue());
    }

    private void addHeaderValues(String header, HeaderEntry o) {
	HeaderEntry values = getHeaderEntry(header);
	if (values != null)
	    values.addAll(o);
	else
	   map.put(header, o);
    }

    public HeaderEntry getHeaderEntry(String header) {
        return map.get(header);
    }

    /**
     * Names in map order; the iterator's remove deletes the whole entry and clears origHeaders.
     */
    public Iterator<String> getNames() {
      return new Iterator<String>() {
        private final Iterator<String> i = map.keySet().iterator();
        public boolean hasNext() { return i.hasNext(); }
        public String next() { return i.next(); }
        public void remove() { origHeaders = null; i.remove(); }
      };
    }


    
    /**
     * Writes with ISO-8859-1, which turns each char below 256 into a single byte.
     */
    public void write(OutputStream os,int flags) throws IOException {
    	write(os,flags,"ISO-8859-1");
    }

    public void write(OutputStream os,int flags,String encoding) throws IOException {

	// Replays the parsed bytes, dropping the blank line that ended the block: with CRLF endings
	// the last two bytes go, and with bare LF the last one. For "A: b\r\n\r\n" (8 bytes) this
	// writes the first 6, "A: b\r\n". This branch emits whatever was parsed, Content-Length
	// included.
	if (origHeaders != null) {
            byte[] b = origHeaders.toByteArray();
	    int l = b.length;
            if ((l > 2) && (b[l - 2] == '\r') && (b[l - 1] == '\n'))
		os.write(b, 0, l - 2);
            else if ((l > 2) && (b[l - 2] == '\n') && (b[l - 1] == '\n'))
                os.write(b, 0, l - 1);
            else
                os.write(b);
            return;
	}

	// Rebuilt output writes one name: value line per stored value, in map order, and ends without
	// a blank line, as the replay branch does.
	for (Map.Entry<String, HeaderEntry> e : entrySet()) {
	    String k = e.getKey();
	    // Content-Length is never written from the map, whatever its case.
	    if (k.equalsIgnoreCase(MimeConstants.CONTENT_LENGTH))
			continue;
		    
	    ArrayList<Header> values = e.getValue();
	    byte[] colonspace = COLONSPACE.getBytes(encoding);
	    byte[] crlf = CRLF.getBytes(encoding);
	    for (int i = 0; i < values.size(); ++i) {
	    	String v = values.get(i).toString();
			os.write(k.getBytes(encoding));
			os.write(colonspace);
			os.write(v.getBytes(encoding));
			os.write(crlf);
	    }
	}
    }

    /**
     * Drops every value under the name, matched case-insensitively.
     */
    public void remove(String s) {
 	origHeaders = null;
        map.remove(s);
    }

    public boolean hasHeader(String s) {
        return map.containsKey(s);
    }

    /**
     * Returns null for an absent or empty entry, the text of a lone value, or the live HeaderEntry
     * itself when there are two or more.
     */
    public Object get(String key) {
        HeaderEntry entry = getHeaderEntry(key);
        if ((null == entry) || (0 == entry.size()))
            return null;
        if (1 == entry.size())
            return entry.get(0).toString();
        return entry;
    }


    public boolean containsKey(String key) {
        return map.containsKey(key);
    }

    

    /**
     * Moves every header whose name starts with content-, in any case, into a new set as raw text.
     * Content-Length is removed from this set but not carried over. With Content-Type,
     * Content-Length and Host, the result holds Content-Type and this set keeps only Host.
     */
    public HeaderSet separateContentHeaders() {
        HeaderSet contentHeaders = new HeaderSet();
        // Iterates the map directly rather than the entrySet view, so origHeaders has to be
        // cleared by hand on each removal.
        Iterator<Map.Entry<String, HeaderEntry>> iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, HeaderEntry> entry = iter.next();
            String name = entry.getKey();
            String lowname = name.toLowerCase();
            if (lowname.startsWith("content-")) {
                if (!lowname.equals(MimeConstants.CONTENT_LENGTH_LOW))
                    for (Header h : entry.getValue())
                        contentHeaders.addHeaderValue(name, h.toString());
                origHeaders = null;
                iter.remove();
            }
        }
        return contentHeaders;
    }

    /**
     * Reads one byte and records it in h unless the stream has ended, so h holds exactly the bytes
     * consumed.
     */
    private int nextByte(InputStream is, ByteArrayOutputStream h) throws IOException {
        int c = is.read();
        if (c != -1)
            h.write(c);
        return c;
    }

    /**
     * Reads header lines up to and including the empty line that ends the block. Each byte becomes
     * one char with no charset decoding. Names are not trimmed, and values lose only leading
     * spaces and tabs. Values are appended to existing headers. A stream that ends before its
     * first byte, or whose block is empty, returns without setting origHeaders.
     */
    public void parseMIME(InputStream is) throws IOException {
        String name = null;
        ByteArrayOutputStream headers = new ByteArrayOutputStream();
        StringBuffer line = new StringBuffer();
        // Each pass reads one header. line becomes null once the blank line is found; otherwise it
        // may already hold the first char of the next name, read while ending the previous value.
        while (line != null) {
            int c = nextByte(is, headers);
            if (c == -1)
                return;
            // An empty first line is an empty block: reading stops after its LF and nothing is added.
            if ((name == null) && ((c == '\r') || (c == '\n'))) {
                if ((c == '\r') && (nextByte(is, headers) != '\n'))
                    throw new IOException("CR not followed by LF");
                return;
            }
            // A leading ':' leaves the name empty.
            if ((c == ':') || (c == '\r') || (c == -1) || (c == '\n')) {
                // ignore
            } else {
                line.append((char)c);
                // The name stops at the first ':', CR or LF, with inner and trailing spaces kept.
                // With CRLF endings, a line lacking a colon yields a header of that name with an
                // empty value.
                while (((c = nextByte(is, headers)) != ':') && (c != '\r') && (c != -1) && (c != '\n'))
                    line.append((char)c);
            }
            if (c == -1)
                throw new IOException("Unexpected end of input reading header");
            name = line.toString();
            line = new StringBuffer();
            // Leaves c on the first byte after the run of blanks, which either starts the value or
            // ends it.
            while (((c = nextByte(is, headers)) == ' ') || (c == '\t')) {
                // throw away leading whitespace
            }
            // Collects the value up to a line break that is not followed by space or tab. A break
            // followed by space or tab is folding: the value keeps "\r\n" and that whitespace
            // char, so "a\n b" is stored as "a\r\n b" even though the input used a bare LF.
            while (true) {
                if (c == -1)
                    throw new IOException("Unexpected end of input reading header");
                if (c == '\r')
                    if ((c = nextByte(is, headers)) != '\n')
                        throw new IOException("CR not followed by LF");
                if (c == '\n') {
                    c = nextByte(is, headers);
                    if ((c == '\t') || (c == ' ')) {
                        if (c == -1)
                            throw new IOException("Unexpected end of input reading header");
                        line.append("\r\n");
                        line.append((char)c);
                    } else {
                        addHeaderValue(name, line.toString());

                        // The byte after a completed value decides what follows: LF or CRLF is the
                        // blank line that ends the block, and anything else is the first char of
                        // the next name, carried into line.
                        if (c == '\n') {
                            line = null;
                            break;
                        } else if (c == '\r') {
                            if ((c = nextByte(is, headers)) != '\n')
                                throw new IOException("CR not followed by LF");
                            line = null;
                            break;
                        } else {
                            line = new StringBuffer();
                            line.append((char)c);
                            break;
                        }
                    }
                } else
                    line.append((char)c);
                c = nextByte(is, headers);
            }
        }
        // Reached only after the blank line, so the kept bytes include it; write trims it off when
        // replaying.
        origHeaders = headers;
    }
}
