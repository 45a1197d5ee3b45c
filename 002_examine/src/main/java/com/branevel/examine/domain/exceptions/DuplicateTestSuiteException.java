package com.branevel.examine.domain.exceptions;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

/**
 * Exception to signal that there is an already existing test suite with the same name
 * 
 */
public class DuplicateTestSuiteException extends RuntimeException {

	public static final String ERROR = str("there.is.already.an.existing.test.suite.with.name");

	/**
	 * Constructor
	 */
	public DuplicateTestSuiteException( String testSuiteName ) {
		// The suite name is appended directly after ERROR, so any separator must come from the
		// resource text.
		super( ERROR + testSuiteName );
	}
	
}
