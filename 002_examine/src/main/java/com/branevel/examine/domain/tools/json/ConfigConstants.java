/*
 * Keys under which the notation config maps store their options; both config classes implement
 * this interface to share them.
 */
package com.branevel.examine.domain.tools.json;

public interface ConfigConstants {

	public static final String IGNORE_WHITESPACE = "bf.ignore.whitespace";
	public static final String IGNORE_NS = "ignore.ns";
	public static final String XMLNS_TO_JSNS_MAP = "xmlns.to.jsns";
	public static final String JS_STRING_CONVERTER = "string.converter";
}
