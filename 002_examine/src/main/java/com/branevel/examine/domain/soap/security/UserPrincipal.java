package com.branevel.examine.domain.soap.security;

import org.apache.cxf.common.security.SimplePrincipal;

/**
 * A user principal identified by its name alone.
 */
public class UserPrincipal extends SimplePrincipal {

    public UserPrincipal(String name) {
        super(name);
    }
}
