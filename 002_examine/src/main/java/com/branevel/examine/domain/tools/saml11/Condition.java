/*
 * Empty base type that lets Conditions hold audience and do-not-cache conditions in one list.
 */
package com.branevel.examine.domain.tools.saml11;

public abstract class Condition {
}
