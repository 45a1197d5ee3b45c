package com.branevel.examine.domain.utils.xmlgen;

/**
 * 
 * <p>An enumeration that indicates how XML Schema <code>xs:choice</code>
 * alternatives are chosen.
 * 
 */
public enum ChoiceOptions {FIRST, RANDOM}
