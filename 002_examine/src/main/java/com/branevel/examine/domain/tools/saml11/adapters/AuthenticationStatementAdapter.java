/*
 * Converts a domain authentication statement into an OpenSAML AuthenticationStatement, copying the
 * instant, the method, the subject locality and one authority binding when each is present in the
 * bean. Parts that are null in the bean are left unset rather than filled with defaults, and the
 * subject is set by the caller.
 */
package com.branevel.examine.domain.tools.saml11.adapters;

import com.branevel.examine.domain.tools.saml11.AuthnMethods;

import java.util.Date;

import org.joda.time.DateTime;
import org.opensaml.saml1.core.AuthenticationStatement;
import org.opensaml.saml1.core.AuthorityBinding;
import org.opensaml.saml1.core.SubjectLocality;

/**
 * Adapts {@link com.branevel.examine.domain.tools.saml11.AuthenticationStatement} bean into {@link org.opensaml.saml1.core.AuthenticationStatement}
 * 
 */
public class AuthenticationStatementAdapter extends AbstractSAMLAdapter {
	
	public AuthenticationStatementAdapter() {}
	
	/**
	 * Returns {@link org.opensaml.saml1.core.AuthenticationStatement} representation of the {@link com.branevel.examine.domain.tools.saml11.AuthenticationStatement}
	 * 
	 * @param authnStmt {@link com.branevel.examine.domain.tools.saml11.AuthenticationStatement}
	 * @return {@link org.opensaml.saml1.core.AuthenticationStatement}
	 */
	public AuthenticationStatement getAuthStatement(
			com.branevel.examine.domain.tools.saml11.AuthenticationStatement authnStmt) {

		AuthenticationStatement statement = getSAMLObject(AuthenticationStatement.DEFAULT_ELEMENT_NAME, AuthenticationStatement.class);
		
		//set auth instant
		Date authInstant = authnStmt.getAuthInstant();
		if (authInstant != null) {
			// The Date is carried over by its epoch milliseconds, so the instant is kept exactly
			// while the DateTime takes the JVM default time zone.
			statement.setAuthenticationInstant(new DateTime(authInstant.getTime()));
		}
		
		//set auth method
		AuthnMethods authMethod = authnStmt.getAuthMethod();
		if (authMethod != null) {
			// The method value is the enum constant's toString, so whatever text AuthnMethods
			// renders is what appears in AuthenticationMethod.
			statement.setAuthenticationMethod(authMethod.toString());
		}
		
		//set subject locality
		SubjectLocality subjectLocality = getSAMLObject(SubjectLocality.DEFAULT_ELEMENT_NAME, SubjectLocality.class);
		
		com.branevel.examine.domain.tools.saml11.SubjectLocality subjLocality = authnStmt.getSubjLocality();
		// The locality element is attached only when the bean has one, and its DNS and IP values
		// are copied as given, nulls included.
		if (subjLocality != null) {
			subjectLocality.setDNSAddress(subjLocality.getDnsAddress());
			subjectLocality.setIPAddress(subjLocality.getIpAddress());
			statement.setSubjectLocality(subjectLocality);
		}
		
		//set Authority Binding
		AuthorityBinding authBind = getSAMLObject(AuthorityBinding.DEFAULT_ELEMENT_NAME, AuthorityBinding.class);
		
		com.branevel.examine.domain.tools.saml11.AuthorityBinding ab = authnStmt.getAuthorityBinding();
		// At most one AuthorityBinding is added, since the bean holds a single binding.
		if (ab != null) {
			authBind.setAuthorityKind(ab.getAuthorityKind());
			authBind.setBinding(ab.getBinding());
			authBind.setLocation(ab.getLocation());
			statement.getAuthorityBindings().add(authBind);
		}
		
		
		return statement;
	}
	

}
