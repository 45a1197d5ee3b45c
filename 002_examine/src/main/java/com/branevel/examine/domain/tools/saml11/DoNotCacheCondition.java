package com.branevel.examine.domain.tools.saml11;

/**
 * Carries no data. Its presence in the conditions list is its whole meaning.
 */
public class DoNotCacheCondition extends Condition {

    /**
     * The <DoNotCacheCondition> element indicates that the relying party
     * must not cache or persist this assertion for future use.
     */
}
