package com.branevel.examine.domain.soap.security.assertions;

/**
 * holds the order in which assertions must be inserted in the security header
 */
@Deprecated
public enum AssertionOrder {
    /**
     * Constants are listed in the intended header order, timestamp first.
     */
    TS,// timestamp
    UT,// user token - username & password & nonce & timestamp
    SAML,
    BST,// binary security token
    SIGN,
    ENCRYPT
}
