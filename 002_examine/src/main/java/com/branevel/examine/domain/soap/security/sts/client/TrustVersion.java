package com.branevel.examine.domain.soap.security.sts.client;

/**
 * The trust version making the token request.
 */
public enum TrustVersion {
	
	Trust10("Trust 1.0"), 
	
	Trust13("Trust 1.3");
	
	String description;
	
	TrustVersion(String description) {
        this.description = description;
    }
	
	@Override
    public String toString() {
        // Returns the description, for example "Trust 1.3", instead of the constant name.
        return description;
    }
	
}
