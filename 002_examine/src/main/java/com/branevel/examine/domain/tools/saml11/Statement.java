package com.branevel.examine.domain.tools.saml11;

/**
 * Base of the statement beans an assertion carries, each about a subject. The assertion's subject
 * is set on each statement when the assertion is built.
 */
public abstract class Statement {

    Subject subject;

    public void setSubject(Subject subject) {
        this.subject = subject;
    }
}
