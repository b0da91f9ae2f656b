package com.fenlefen.mime;

import com.fenlefen.common.SystemProperty;
import com.fenlefen.common.util.StringTree;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters are the map entries; basic holds only the type/subtype text.
 */
public class ContentType extends HashMap<String, String> {

    private static final long serialVersionUID = -559038737L;

    public static enum Authority {
		URI,
		MIME
	}
    
	public static final HeaderParser PARSER = new ContentTypeHeaderParser();

    protected static final boolean CHARSET_IN_QUOTES = SystemProperty.ContentTypeCharSetInQuotes.getBoolean();

	private final String basic;
	private final boolean wildcard;
	private final Authority authority;
	/**
     * Whether or not to use quotes around the charset parameter.
     * The default is to match the original value, but defaults to true if it isn't parsed from a received message.   
     */
	private boolean useCharsetInQuotes;
	
	public ContentType(Authority authorityCT, String basicMime) {
		// A null type becomes "" so equals, hashCode and the type getters do not fail on null.
		this.basic = basicMime == null ? "" : basicMime;
		this.wildcard = basic.contains("*");
		this.authority = authorityCT;
		this.useCharsetInQuotes = true;
	}

	public Authority getAuthority() {
		return authority;
	}	
	
	public String getMainType() {
		int theslash = basic.indexOf('/');
		// A bare type without '/', which the parser accepts, is all main type; getSubType then
		// returns the whole type too.
		return theslash == -1 ? basic : basic.substring(0,theslash);
	}
	
	public String getSubType() {
		int theslash = basic.indexOf('/');
		return basic.substring(theslash + 1);
	}
	
	public String getType(){
		return basic;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(basic);
		for (Map.Entry<String, String> e : this.entrySet()) {
		    // Only charset may go unquoted, and only when both the global property and the parsed
		    // style say so; other values are always quoted.
		    boolean useQuotes = !"charset".equalsIgnoreCase(e.getKey()) ||
		    		CHARSET_IN_QUOTES || useCharsetInQuotes;
			sb.append("; ").append(e.getKey()).append("=").append(useQuotes ? "\""+e.getValue()+"\"" : e.getValue());
		}
		return sb.toString();
	}	
	
	/**
	 * Returns true if this ContentType is matched by any entry in the given StringTree.
	 * Otherwise false.
	 */
	public boolean matches(StringTree<String> mimeTypes) {
		return mimeTypes.find(basic)!=null;
	}
	
	public boolean matches(ContentType ct) {
		StringTree<String> mimeTypes = new StringTree<String>();
		mimeTypes.add(ct.getType(), ct.getType());
		return matches(mimeTypes);
	}
	
	public boolean hasWildcard() {
		return wildcard;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (other == null)
			return false;
        // Parameter maps are compared first; useCharsetInQuotes and authority are ignored, so they
        // play no part in equality or hashCode.
        if (!super.equals(other))
			return false;
		if (!(other instanceof ContentType))
			return false;
		ContentType otherct = (ContentType) other;
		if (wildcard != otherct.wildcard)
			return false;
		if (!basic.equals(otherct.basic))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
	    final int prime = 31;
	    int result = super.hashCode();
	    result = prime * result + basic.hashCode();
	    result = prime * result + (wildcard ? 1 : 0);
	    return result;
	}

    public void setUseCharsetInQuotes(boolean inQuotes) {
        this.useCharsetInQuotes = inQuotes;        
    }

}
