package com.branevel.examine.domain.tools.saml11;

import javax.xml.namespace.QName;

/**
 * A SAML authority that can be asked for more information about the subject: the kind of query it
 * answers, the protocol binding and its location.
 */
public class AuthorityBinding {
    QName authorityKind;
    String binding;
    String location;

    public QName getAuthorityKind() {
        return authorityKind;
    }

    public String getBinding() {
        return binding;
    }

    public String getLocation() {
        return location;
    }
}
