package com.branevel.examine.domain.exceptions;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

/**
 * Exception to signal that there is an already existing project with the same name
 * 
 */
public class DuplicateProjectException extends RuntimeException {

	/**
	 * Resolved once, when the class is initialised. The project name is appended directly after
	 * this text, so any separator must come from the resource.
	 */
	public static final String ERROR = str("there.is.already.an.existing.project.with.name");

	/**
	 * Constructor
	 */
	public DuplicateProjectException( String projName ) {
		super( ERROR + projName );
	}
}
