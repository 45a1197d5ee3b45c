/*
 * Turns a domain authorization decision statement into its OpenSAML form. The resource and
 * decision are set first, then one Action for each bean action, then optional Evidence made of
 * parsed assertion XML strings and assertion ID references. Parsing goes through the inherited
 * unmarshall, which logs failures and returns null, so an evidence assertion that cannot be read
 * is dropped instead of stopping the build.
 */
package com.branevel.examine.domain.tools.saml11.adapters;

import com.branevel.examine.domain.tools.saml11.Action;
import com.branevel.examine.domain.tools.saml11.Evidence;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.List;

import org.opensaml.saml1.core.Assertion;
import org.opensaml.saml1.core.AssertionIDReference;
import org.opensaml.saml1.core.AuthorizationDecisionStatement;
import org.opensaml.saml1.core.DecisionTypeEnumeration;

public class AuthorizationDecisionStatementAdapter extends AbstractSAMLAdapter {

	public AuthorizationDecisionStatementAdapter() {}
		
	public AuthorizationDecisionStatement getAuthzDecisionStatement(com.branevel.examine.domain.tools.saml11.AuthorizationDecisionStatement stmt) {
			
		//create authz decision statement
		AuthorizationDecisionStatement authzDecnStmt = 
			getSAMLObject(AuthorizationDecisionStatement.DEFAULT_ELEMENT_NAME,
										AuthorizationDecisionStatement.class);

		//set resource
		authzDecnStmt.setResource(stmt.getResource());
		
		//set decision type
		DecisionTypeAdapter dt = new DecisionTypeAdapter();
		// A fresh DecisionTypeAdapter is made on each call, so its field starts null. The switch
		// needs a non-null bean decision type.
		DecisionTypeEnumeration type = dt.getDecisionType(stmt.getDecisionType());
		authzDecnStmt.setDecision(type);
					
		//set action
		List<Action> actions = stmt.getActions();
		
		if (actions != null && !actions.isEmpty()) {
			
			for (Action action : actions) {
			
				org.opensaml.saml1.core.Action act =
					getSAMLObject(org.opensaml.saml1.core.Action.DEFAULT_ELEMENT_NAME, org.opensaml.saml1.core.Action.class);
				
				Action.ActionNS namespace = action.getNamespace();
				
				// A missing namespace falls back to the rwedcneg constant, so every Action gets a
				// Namespace value.
				if (namespace == null) {
					namespace = Action.ActionNS.rwedcneg;
				}
				
				act.setNamespace(namespace.toString());
				
				act.setContents(action.getContents());
				
				authzDecnStmt.getActions().add(act);
			}
		}
		
		//set evidence
		Evidence evidence = stmt.getEvidence();
		
		if (evidence != null) {
			org.opensaml.saml1.core.Evidence evi = getSAMLObject(org.opensaml.saml1.core.Evidence.DEFAULT_ELEMENT_NAME, org.opensaml.saml1.core.Evidence.class);
			
			//create assertions from xml strings in loop
			List<String> assertions = evidence.getAssertions();
			
			//unmarshall an assertion
			for (String assertion : assertions) {
				
				// Each evidence string is encoded as UTF-8 and parsed as a whole document. Unlike
				// the advice path, empty strings are not skipped before parsing.
				Assertion ass = unmarshall(new ByteArrayInputStream(assertion.getBytes(Charset.forName("UTF-8"))), Assertion.class);
				
				if (ass != null) {
					evi.getAssertions().add(ass);
				}
			}
			
			//create assertion id refs from strings in loop
			List<String> assertionIdRefs = evidence.getAssertionIdRefs();
			
			// Each reference string becomes one AssertionIDReference on the evidence.
			for (String assertionIdRef : assertionIdRefs) {
				AssertionIDReference assIdRef = getSAMLObject(AssertionIDReference.DEFAULT_ELEMENT_NAME, AssertionIDReference.class);
				assIdRef.setReference(assertionIdRef);
				
				evi.getAssertionIDReferences().add(assIdRef);
			}
			
			//set evidence
			authzDecnStmt.setEvidence(evi);
		}
		
		return authzDecnStmt;
	}
	
	class DecisionTypeAdapter {
	
		DecisionTypeEnumeration type = null;
		
		/**
		 * Maps the bean enum one-to-one onto DecisionTypeEnumeration, so DENY becomes
		 * DecisionTypeEnumeration.DENY. The default branch changes nothing, so any other value
		 * returns whatever type already holds, which is null on a fresh adapter.
		 */
		DecisionTypeEnumeration getDecisionType(com.branevel.examine.domain.tools.saml11.AuthorizationDecisionStatement.DecisionType decType) {
			switch (decType) {
				case PERMIT :
					type = DecisionTypeEnumeration.PERMIT;
					break;
				case DENY :
					type = DecisionTypeEnumeration.DENY;
					break;
				case INDETERMINATE :
					type = DecisionTypeEnumeration.INDETERMINATE;
					break;	
				default :
					break;
			}
			
			return type;
		}
	}
}
