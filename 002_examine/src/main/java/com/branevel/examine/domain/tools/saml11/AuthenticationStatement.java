/*
 * A Statement recording how and when the subject authenticated: an AuthnMethods value whose
 * toString gives the method URN, the authentication instant, a subject locality and an authority
 * binding.
 */
package com.branevel.examine.domain.tools.saml11;

import java.util.Date;

public class AuthenticationStatement extends Statement {

    /**
     * Left null until set; nothing here fills in defaults such as UNSPEC or the current time.
     */
    AuthnMethods authMethod;
    Date authInstant;
    SubjectLocality subjLocality;
    AuthorityBinding authorityBinding;

    public AuthorityBinding getAuthorityBinding() {
        return authorityBinding;
    }

    public void setAuthorityBinding(AuthorityBinding authorityBinding) {
        this.authorityBinding = authorityBinding;
    }

    public AuthnMethods getAuthMethod() {
        return authMethod;
    }

    public void setAuthMethod(AuthnMethods authMethod) {
        this.authMethod = authMethod;
    }

    public Date getAuthInstant() {
        return authInstant;
    }

    public void setAuthInstant(Date authInstant) {
        this.authInstant = authInstant;
    }

    public SubjectLocality getSubjLocality() {
        return subjLocality;
    }

    public void setSubjLocality(SubjectLocality subjLocality) {
        this.subjLocality = subjLocality;
    }
}
