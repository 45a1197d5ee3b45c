package com.branevel.examine.domain.http;

/**
 * Pojo to store the HTTP authentication type. Possible values are 'Basic', 'Digest' and 'Negotiate'.
 * 
 */
public enum HTTPAuthType {
	
	BASIC("Basic"),
	DIGEST("Digest"),
	SPNEGO("Negotiate");
	
	private String value;
	
	HTTPAuthType( String name ) {
		this.value = name;
	}
	
	public String value() {
		return value;
	}
	
	/**
	 * Matches the scheme text ignoring case, so "digest" gives DIGEST. Null or unknown names give
	 * null.
	 */
	public static HTTPAuthType fromValue( String name) {
		for ( HTTPAuthType type : HTTPAuthType.values() ) {
			if ( type.value().equalsIgnoreCase(name) ) {
				return type;
			}
		}
		return null;
	}
}
