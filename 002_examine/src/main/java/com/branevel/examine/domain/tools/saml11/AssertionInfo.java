/*
 * Carries everything needed to build and optionally sign one SAML 1.1 assertion: its ID, issuer,
 * issue instant, conditions, advice, subject and statements. It also holds the keystore, signing
 * alias and key password that AssertionGenerator reads to decide whether to sign.
 */
package com.branevel.examine.domain.tools.saml11;

import com.branevel.examine.domain.security.keystore.UserKeyStore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AssertionInfo {
    String id;
    String issuerName;
    Date issueInstant;
    Conditions conditions;
    Advice advice;
    Subject subject;
    /**
     * Any Statement subtype, such as AuthenticationStatement, may be added; there is no setter, so
     * items go in through getStatements.
     */
    List<Statement> statements;

    /**
     * The signing fields are kept apart from the assertion content; signing happens only when
     * keyStore is non-null and signAlias is non-empty.
     */
    private UserKeyStore keyStore;
    private String signAlias;
    private String keyPassword;

    /**
     * Creates the list lazily so it is never null, and returns the same live list on every call.
     */
    public List<Statement> getStatements() {
        if (statements == null) {
            statements = new ArrayList<Statement>();
        }
        return statements;
    }
    
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIssuerName() {
        return issuerName;
    }

    public void setIssuerName(String issuerName) {
        this.issuerName = issuerName;
    }

    public Date getIssueInstant() {
        return issueInstant;
    }

    public void setIssueInstant(Date issueInstant) {
        this.issueInstant = issueInstant;
    }

    public Conditions getConditions() {
        return conditions;
    }

    public void setConditions(Conditions conditions) {
        this.conditions = conditions;
    }

    public Advice getAdvice() {
        return advice;
    }

    public void setAdvice(Advice advice) {
        this.advice = advice;
    }

    public Subject getSubject() {
        return subject;
    }

    public void setSubject(Subject subject) {
        this.subject = subject;
    }

    public UserKeyStore getKeyStore() {
        return keyStore;
    }

    public void setKeyStore(UserKeyStore keyStore) {
        this.keyStore = keyStore;
    }

    public String getSignAlias() {
        return signAlias;
    }

    public void setSignAlias(String signAlias) {
        this.signAlias = signAlias;
    }

    public String getKeyPassword() {
        return keyPassword;
    }

    public void setKeyPassword(String keyPassword) {
        this.keyPassword = keyPassword;
    }
}
