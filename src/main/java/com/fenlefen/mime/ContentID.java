/*
 * Holds a Content-Id value. The static parser strips one pair of enclosing angle brackets, and
 * toString adds them back unless the stored id already has them.
 */
package com.fenlefen.mime;

public class  ContentID {

    private String id;

    public static HeaderParser headerParser =
	new HeaderParser("Content-Id") {
	    public Object parse(String str) {
		// For "<a@b>", substring(1, length-1) keeps "a@b".
		if (containsAngleBrackets(str))
		    return new ContentID(str.substring(1, str.length()-1));
		else
		    return new ContentID(str);
	    }
	};

    public ContentID(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String toString() {
        if (containsAngleBrackets(id)) {
        	return id;
        } else {
        	return "<" + id + ">";
        }
    }
    
    public static boolean containsAngleBrackets(String str) {
    	return (str.startsWith("<") && str.endsWith(">"));
    }	
}
