/*
 * Map-backed options for BadgerFish conversion; the only setting is the whitespace flag, stored as
 * a Boolean under IGNORE_WHITESPACE.
 */
package com.branevel.examine.domain.tools.json;

import java.util.HashMap;

public class BadgerFishNotationConfig extends HashMap<String, Object> implements ConfigConstants {

    public void setIgnoreWhiteSpace(boolean isIgnoreWhiteSpace) {
    	put(IGNORE_WHITESPACE, isIgnoreWhiteSpace);
    }
	
	public boolean isIgnoreWhiteSpace() {
		return Boolean.TRUE.equals(get(IGNORE_WHITESPACE));
	}	
	
}
