package com.branevel.examine.domain.users.session;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Retained at runtime so the labels can be read by reflection from fields, as on SessionInfo's
 * columns.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value={ElementType.FIELD})
/**
 * This annotation is set onto field names so that more descriptive names can be 
 * used to show these values in table headers.
 *
 */
public @interface Name {
	
	/**
	 * 
	 * @return the name value this annotation is representing.
	 */
	String value();
}
