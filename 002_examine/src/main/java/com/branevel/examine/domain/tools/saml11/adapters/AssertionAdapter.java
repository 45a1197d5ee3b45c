package com.branevel.examine.domain.tools.saml11.adapters;

import com.branevel.examine.domain.tools.saml11.AssertionInfo;
import com.branevel.examine.domain.tools.saml11.AttributeStatement;
import com.branevel.examine.domain.tools.saml11.AuthenticationStatement;
import com.branevel.examine.domain.tools.saml11.AuthorizationDecisionStatement;
import com.branevel.examine.domain.tools.saml11.Statement;
import com.branevel.examine.domain.tools.saml11.Subject;

import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.opensaml.common.SAMLVersion;
import org.opensaml.saml1.core.Advice;
import org.opensaml.saml1.core.Assertion;
import org.opensaml.saml1.core.Conditions;

/**
 * Adapts {@link AssertionInfo} to {@link org.opensaml.saml1.core.Assertion}
 * 
 */
public class AssertionAdapter extends AbstractSAMLAdapter {
	
	public AssertionAdapter() {}
	
	/**
	 * Gets {@link org.opensaml.saml1.core.Assertion} representation of the {@link AssertionInfo}
	 * 
	 * @param assertionInfo the {@link AssertionInfo}
	 * @return {@link org.opensaml.saml1.core.Assertion}
	 */
	public Assertion getAssertion(AssertionInfo assertionInfo) {
		
		//Create an assertion
		Assertion assertion = getSAMLObject(Assertion.DEFAULT_ELEMENT_NAME, Assertion.class);
		
		//set assertion id
		assertion.setID(assertionInfo.getId());
		
		//set universal name of the issuer
		assertion.setIssuer(assertionInfo.getIssuerName());
		
		//set issue instant
		Date issueInstant = assertionInfo.getIssueInstant();
		
		// When the bean has no issue instant, the current time is used.
		if (issueInstant == null) {
			issueInstant = new Date();
		}
		assertion.setIssueInstant(new DateTime(issueInstant.getTime()));
		
		//set version
		assertion.setVersion(SAMLVersion.VERSION_11);
		
		//set advice -- as it is coded, Advice is part of the saml1 core specification on the 
		//assertion level, not statement
		com.branevel.examine.domain.tools.saml11.Advice adv = assertionInfo.getAdvice();
		
		// Returns null when the bean has no advice, so the assertion's advice is set to null.
		AdviceAdapter advAdapter = new AdviceAdapter();
		
		Advice advice = advAdapter.getAdvice(adv);
		
		assertion.setAdvice(advice); 
		
		//set condition -- as it is coded, Conditions are part of the saml1 core specification on the 
		//assertion level, not statement

		com.branevel.examine.domain.tools.saml11.Conditions conds = assertionInfo.getConditions();
		
		// getCondition reads the bean without a null check, so the AssertionInfo must carry
		// conditions.
		ConditionsAdapter conditionsAdapater = new ConditionsAdapter();
		Conditions conditions = conditionsAdapater.getCondition(conds);
		assertion.setConditions(conditions);
		
		//add statements 
		addStatements(assertion, assertionInfo);
		
		//return assembled assertion
		return assertion;
	}

	/**
	 * Each bean statement becomes one SAML statement of the matching kind. Other Statement
	 * subtypes are skipped, and a null list adds nothing. Every statement gets the assertion-level
	 * subject.
	 */
	private void addStatements(Assertion assertion, AssertionInfo assertionInfo) {
		
		Subject subject = assertionInfo.getSubject();
		
		List<Statement> statements = assertionInfo.getStatements();
		
		if (statements != null) {

			for (Statement statement : statements) {
				
				// This overwrites the subject on the caller's bean as a side effect.
				statement.setSubject(subject);
				// A separate SAML Subject is built for each statement, because an OpenSAML object
				// can have only one parent.
				org.opensaml.saml1.core.Subject subj = (new SubjectAdapter()).getSubject(subject);
				
				//create appropriate statement
				if (statement instanceof AuthenticationStatement) {
					AuthenticationStatementAdapter adapter = new AuthenticationStatementAdapter();
					org.opensaml.saml1.core.AuthenticationStatement authStatement = adapter.getAuthStatement((AuthenticationStatement) statement);
					authStatement.setSubject(subj);
					assertion.getAuthenticationStatements().add(authStatement);
				
				} else if (statement instanceof AttributeStatement) {
					AttributeStatementAdapter adapter = new AttributeStatementAdapter();
					org.opensaml.saml1.core.AttributeStatement attrStmt = adapter.getAttributeStatement((AttributeStatement) statement);
					attrStmt.setSubject(subj);
					assertion.getAttributeStatements().add(attrStmt);
					
				} else if (statement instanceof AuthorizationDecisionStatement) {
					AuthorizationDecisionStatementAdapter adapter = new AuthorizationDecisionStatementAdapter();
					org.opensaml.saml1.core.AuthorizationDecisionStatement authzDecisionStatement =  adapter.getAuthzDecisionStatement((AuthorizationDecisionStatement) statement);
					authzDecisionStatement.setSubject(subj);
					assertion.getAuthorizationDecisionStatements().add(authzDecisionStatement);
				}
			}
		}
	}
}
