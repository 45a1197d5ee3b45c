package com.branevel.examine.domain.http;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinTable;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.synyx.hades.domain.AbstractPersistable;

/**
 * Container for a list of header values.
 * 
 */
@Entity
public class HeaderValue extends AbstractPersistable<Long> {

	/**
	 * Each value is stored as its own row in HEADER_VALUE, up to 4096 characters long. Read by a
	 * select of its own: joined with the scenario's endpoints, each value came once per endpoint.
	 */
	@ElementCollection(fetch = FetchType.EAGER)
	@Fetch(FetchMode.SELECT)
	@JoinTable(name = "HEADER_VALUE")
	@Column(length = 4096)
	List<String> fieldValues;

	/**
	 * Constructor
	 */
	public HeaderValue() {
	}

	/**
	 * Constructor
	 * 
	 * @param fieldValues
	 */
	public HeaderValue( List<String> fieldValues ) {
		this.fieldValues = fieldValues;
	}

	/**
	 * @return the fieldValues
	 */
	public List<String> getValues() {
		// Created lazily so callers can add to the returned list directly; this getter never
		// returns null.
		if ( fieldValues == null ) {
			fieldValues = new ArrayList<String>();
		}
		return fieldValues;
	}

	@Override
	public String toString() {
		// An empty or null list falls back to the entity's default text rather than an empty
		// string.
		if ( fieldValues != null && !fieldValues.isEmpty() ) {
			return listToString();
		} else {
			return super.toString();
		}
	}

	/**
	 * Joins with ", ", so [a, b, c] gives "a, b, c". The caller must ensure the list is non-empty.
	 */
	private String listToString() {
		StringBuilder sb = new StringBuilder();
		int valuesSize = fieldValues.size();
		for ( int i = 0; i < valuesSize - 1; i++ ) {
			String value = fieldValues.get( i );
			sb.append( value ).append( ", " );
		}
		sb.append( fieldValues.get( fieldValues.size() - 1 ) );
		return sb.toString();
	}
}
