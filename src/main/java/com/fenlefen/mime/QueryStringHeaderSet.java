/*
 * Holds query-string parameters as a sorted map from name to a list of string values, where
 * repeated names collect their values in arrival order. A system property read at construction
 * decides whether names match case-sensitively or case-insensitively. The set offers the same
 * name-based operations as HeaderSet but keeps values only as strings, with no parsing and no
 * raw-byte copy.
 */
package com.fenlefen.mime;

import com.fenlefen.common.Dictionary;
import com.fenlefen.common.SystemProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class QueryStringHeaderSet implements Headers, Dictionary, Serializable {
	
    private static final long serialVersionUID = 1L;
    private final Map<String,QueryStringHeader> map;

    /**
     * CaseSensitiveQueryParams is read once per instance. When it is true, "id" and "ID" are
     * separate parameters; otherwise they share one entry.
     */
    public QueryStringHeaderSet() {
	if (SystemProperty.CaseSensitiveQueryParams.getBoolean())
		map = new TreeMap<String,QueryStringHeader>() ;/* use default key comparator */
	else 
		map = new TreeMap<String,QueryStringHeader>(String.CASE_INSENSITIVE_ORDER);
    }
     
    /**
     * Values for one name; the list is live, so callers of getStringValuesArray can change it
     * directly.
     */
    public static class QueryStringHeader implements Serializable{
        private static final long serialVersionUID = 1L;
		private final ArrayList<String> values =  new ArrayList<String>();  

		public Iterator<String> getStringValues(){
		    return values.iterator();
		}

		public  ArrayList<String> getStringValuesArray(){
		    return values;
		}

		public void putString(String cooked) {
            values.add(cooked);
        }

		public String toString() {
			return values.toString();
		}
    }
    
    /**
     * Appends to the existing values when the name is present, else creates an entry holding this
     * one value.
     */
    public void addHeader(String name, String s) {
        QueryStringHeader h = map.get(name);
        if (h == null ) {
            h = new QueryStringHeader();
            h.putString(s);
            map.put(name, h);
        } else {
            h.putString(s);
        }
    }
    
    /**
     * Replaces any existing values instead of merging, exactly as setHeader does.
     */
    public void addHeader(String name, QueryStringHeader h) {
        map.put(name, h);
    }
    
    public void setHeader(String name, QueryStringHeader h) {
        map.put(name, h);
    }

    /**
     * Copies q's entries by reference, overwriting names already present rather than appending, so
     * both sets then share those QueryStringHeader objects.
     */
    public void add(QueryStringHeaderSet q) {
        for (Iterator<String> names = q.getHeaderNames(); names.hasNext();) {
            String name = names.next();
            map.put(name, q.getHeader(name));
        }
    }
    
    public Iterator<String> getHeaderNames() {
    	return map.keySet().iterator();
    }
    
    /**
     * Live key view: removing a name from it removes that parameter from this set.
     */
    public Set<String> getHeaderSet() {
        return map.keySet();
    }

    public ArrayList<String> getHeaderValues(String name) {
    	 QueryStringHeader h = map.get(name);
         return (h != null)?  h.getStringValuesArray() : null;
    }

    public int getHeadersSize(String name) {
	    	 QueryStringHeader h = map.get(name);
	         return (h != null)?  h.getStringValuesArray().size() : 0;
    }

    public QueryStringHeader getHeader(String name) {
    	return map.get(name);
    }

    /**
     * Returns null, not an empty iterator, for an absent name, unlike HeaderSet.getHeaders.
     */
    public Iterator<String> getHeaders(String name) {
        QueryStringHeader h = map.get(name);
        return (h != null) ?  h.getStringValues() : null;
    }
    
    /**
     * Discards any earlier values for the name and stores a single one.
     */
    public void setHeader(String name, String s) {
        QueryStringHeader qsh = new QueryStringHeader();
        qsh.putString(s);
        setHeader(name, qsh);
    }

    /**
     * Returns null when the name is absent or has no values, the lone string for one value, and
     * otherwise the live value list.
     */
    public Object get(String name) {
        QueryStringHeader h = map.get(name);
        if ((null == h) || (0 == h.getStringValuesArray().size()))
            return null;
        else if (1 == h.getStringValuesArray().size())
            return h.getStringValues().next();
        return h.getStringValuesArray();
    }

    public boolean containsKey(String name) {
        return map.containsKey(name);
    }

    public QueryStringHeader  remove(String name) {
        return map.remove(name);
    }

    public int size() {
        return map.size();
    }
    
    protected void purgeContent() {
	    map.clear();
    }

    /**
     * Read-only view of the map, though each QueryStringHeader inside it can still be changed.
     */
    public Map<String, QueryStringHeader> getHeaders() {
    	return Collections.unmodifiableMap(map); 
    }
    


    @Override
    public String toString()
    {
	    return map.toString();
    }
}
