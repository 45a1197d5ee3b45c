/*
 * Map-backed options for the mapped Jettison convention, each stored under a ConfigConstants key:
 * ignoring namespaces, an xmlns-to-JSON namespace map, string conversion of values and whitespace
 * compaction. The boolean getters return true only for a stored Boolean.TRUE, so absent or
 * non-Boolean entries read as false.
 */
package com.branevel.examine.domain.tools.json;

import com.branevel.examine.domain.utils.CastUtils;

import java.util.HashMap;
import java.util.Map;

public class MappedNotationConfig extends HashMap<String, Object> implements ConfigConstants {

    public void setIgnoreNamespace(boolean isIgnoreNS) {
    	put(IGNORE_NS, isIgnoreNS);
    }
	
	public boolean isIgnoreNamespace() {
		return Boolean.TRUE.equals(get(IGNORE_NS));
	}
	
	@SuppressWarnings("unchecked")
	public Map<String, String> getXmlnsToJsnsMap() {
		// A missing map is created and stored under XMLNS_TO_JSNS_MAP on first read, so later
		// reads find the same entry.
		Map<?, ?> xns2jnsMap = (Map<?, ?>)get(XMLNS_TO_JSNS_MAP);
		if (xns2jnsMap == null) {
			xns2jnsMap = new HashMap<Object, Object>();
			put(XMLNS_TO_JSNS_MAP, xns2jnsMap);
		}
		return (Map<String, String>)CastUtils.cast(xns2jnsMap);
	}
	
	public void setUseStringConverter(boolean isUseStringConverter) {
		put(JS_STRING_CONVERTER, isUseStringConverter);
	}
	
	public boolean isUseStringConverter() {
		return Boolean.TRUE.equals(get(JS_STRING_CONVERTER));
	}
	
    public void setIgnoreWhiteSpace(boolean isIgnoreWhiteSpace) {
    	put(IGNORE_WHITESPACE, isIgnoreWhiteSpace);
    }
	
	public boolean isIgnoreWhiteSpace() {
		return Boolean.TRUE.equals(get(IGNORE_WHITESPACE));
	}	
	
}
