package com.branevel.examine.domain.http;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToOne;

import org.synyx.hades.domain.AbstractPersistable;

/**
 * Container class for protocol headers.
 * Each instance is the pojo version of a protocol header. 
 *
 */
@Entity
public class ProtocolHeader extends AbstractPersistable<Long> {

	String name;

	/**
	 * Each header owns its value entity, which is saved and removed with the header.
	 */
	@OneToOne( cascade = CascadeType.ALL )
	HeaderValue value;

	/**
	 * Constructor
	 */
	public ProtocolHeader( String name, HeaderValue value ) {
		this.name = name;
		this.value = value;
	}
	/**
	 * Constructor
	 */
	protected ProtocolHeader() {		
	}
	
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName( String name ) {
		this.name = name;
	}

	/**
	 * @return the value
	 */
	public HeaderValue getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue( HeaderValue value ) {
		this.value = value;
	}

	/**
	 * Conveneince method to transform the protocol headers list into the corresponding map (with flattened values).
	 * 
	 * @param headers
	 * @return
	 */
	public static Map<String,String> getHeadersListAsMap( Set<ProtocolHeader> headers ) {
		// Values are flattened to comma-separated text through HeaderValue.toString. A later
		// header with the same name replaces an earlier one. Neither headers nor any header's
		// value may be null.
		HashMap<String, String> hdrs = new HashMap<String,String>();
		for (ProtocolHeader header : headers) {
			hdrs.put( header.getName(), header.getValue().toString() );
		}
		return hdrs;
	}
	
	/**
	 * Conveneince method to transform the protocol headers map into the corresponding list.
	 * 
	 * @param hdrsMap
	 * @return
	 */
	public static Set<ProtocolHeader> getHeadersMapAsList( Map<String,String> hdrsMap ) {
		// A null or empty map gives an empty set.
		Set<ProtocolHeader> hdrsList = new HashSet<ProtocolHeader>();	
		if ( hdrsMap != null && !hdrsMap.isEmpty() ) {
			Set<String> names = hdrsMap.keySet();			
			for ( String name : names ) {
				String value = hdrsMap.get(name);
				HeaderValue headerValue = new HeaderValue();
				// Splits only when a comma appears after position 0: "a,b" gives [a, b], but ",a"
				// stays one value. Spaces around the commas are dropped, so "a, b" gives "a" and "b".
				// Map values must not be null.
				if ( value.indexOf( "," ) > 0 ) {
					String[] values = value.split( "\\s*,\\s*" );
					headerValue.getValues().addAll( Arrays.asList( values ) );
				} else {
					headerValue.getValues().add(value);
				}
				ProtocolHeader protocolHeader = new ProtocolHeader( name, headerValue );
				hdrsList.add( protocolHeader );
			}
		}
		return hdrsList;
	}
	
	/**
	 * Made public so cloners can clear the id of a copy.
	 */
	@Override
	public void setId( Long id ) {
		super.setId( id );
	}
}
