package com.branevel.examine.domain.tests;

/**
 * Types of testsuites
 */
public enum TestSuiteType {
    /**
     * Stored by ordinal on TestSuite, so reordering constants changes saved types.
     */
    SOAP,
    REST;

   
}
