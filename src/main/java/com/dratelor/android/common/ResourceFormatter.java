/*
 * Loads string resources and fills |name| placeholders from name/value argument pairs. Both
 * getFormattedString overloads fetch the text and pass it to formatNamed. formatNamed builds a
 * Hashtable from the pairs and hands it to replacePlaceholders.
 */
package com.dratelor.android.common;

import android.content.Context;
import android.content.res.Resources;

import java.util.Enumeration;
import java.util.Hashtable;

public class ResourceFormatter {
	public static String getFormattedString(Context context, int resourceId, Object... args) {
		String ret = context.getString(resourceId);
		return formatNamed(ret, args);
	}
	
	public static String getFormattedString(Resources r, int resourceId, Object... args) {
		String ret = r.getString(resourceId);
		return formatNamed(ret, args);
	}
	
	public static String replacePlaceholders(String s, Hashtable namedValues) {
		StringBuilder sb = new StringBuilder(s);
		Enumeration keys = namedValues.keys();
		
		// Keys are processed in the Hashtable's enumeration order. Each search restarts at the
		// start of the buffer, so every occurrence is replaced: "|n| of |m|" with n=3 and m=5
		// becomes "3 of 5".
		while (keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			
			String from = "|" + key + "|";
			String to = String.valueOf(namedValues.get(key));
			
			int i; 
			do {
				i = sb.indexOf(from);
				if (i == -1) {
					break;
				} else {
					sb.replace(i, from.length() + i, to);
				}
			} while (true);
		}
		
		return sb.toString();
	}
	
	public static String formatNamed(String s, Object... args) {
		/*		 
		 * Like String.format(..), but replaces named |placeholders|
		 * with values given as name/value pairs.
		 */
		
		Hashtable namedValues = new Hashtable();
		
		// With an odd count, no arguments or, below, any non-String key, s is returned untouched
		// and no placeholder is filled. A repeated key keeps its last value.
		if ((args.length % 2 != 0) || (args.length < 1)) {
        	return s;
        }
		
        for (int i = 0; i < args.length; i += 2) {
        	Object key = args[i];
        	Object value = args[i + 1];
        	
        	if (key instanceof String) {
        		namedValues.put(key, value);
        	} else {
        		return s;
        	}        	
        }
        
        return replacePlaceholders(s, namedValues);
	}
}
