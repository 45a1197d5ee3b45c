package com.branevel.examine.domain.utils.xmlgen;

/**
 * 
 * <p>An enumeration that indicates whether default values should be used
 * when generating XML Schema <code>xs:</code> simple types.
 * 
 */
public enum DefaultValues {NONE, DEFAULT}
