/*
 * Builds an OpenSAML Subject from the domain subject bean. It holds a NameIdentifier made from the
 * qualifier and format, plus an optional SubjectConfirmation with confirmation methods,
 * confirmation data and a KeyInfo. The KeyInfo comes from SignatureUtil, using the bean's user
 * keystore and public key alias. AssertionAdapter calls getSubject once for each statement, so
 * each statement receives its own Subject object.
 */
package com.branevel.examine.domain.tools.saml11.adapters;

import com.branevel.examine.domain.security.keystore.UserKeyStore;
import com.branevel.examine.domain.tools.saml11.SubjectConfirmKeyInfo;
import com.branevel.examine.domain.tools.saml11.SubjectConfirmation;
import com.branevel.examine.domain.tools.saml11.util.SignatureUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.opensaml.saml1.core.ConfirmationMethod;
import org.opensaml.saml1.core.NameIdentifier;
import org.opensaml.saml1.core.Subject;
import org.opensaml.saml1.core.SubjectConfirmationData;
import org.opensaml.xml.schema.XSString;
import org.opensaml.xml.schema.impl.XSStringBuilder;
import org.opensaml.xml.signature.KeyInfo;

/**
 * Adapts {@link com.branevel.examine.domain.tools.saml11.Subject} bean to {@link org.opensaml.saml1.core.Subject}
 * 
 */
public class SubjectAdapter extends AbstractSAMLAdapter {

	public SubjectAdapter() {}
	
	/**
	 * Returns {@link org.opensaml.saml1.core.Subject} from {@link com.branevel.examine.domain.tools.saml11.Subject} bean 
	 * @param subject {@link com.branevel.examine.domain.tools.saml11.Subject}
	 * @return {@link org.opensaml.saml1.core.Subject}
	 */
	public Subject getSubject(com.branevel.examine.domain.tools.saml11.Subject subject) {
		Subject subj = getSAMLObject(Subject.DEFAULT_ELEMENT_NAME, Subject.class);
		
		NameIdentifier nameId = getSAMLObject(NameIdentifier.DEFAULT_ELEMENT_NAME, NameIdentifier.class);
		
		nameId.setNameQualifier(subject.getNameQualifier());
		
		// The bean's format must be non-null, since its toString supplies the Format value.
		nameId.setFormat(subject.getFormat().toString());
		
		subj.setNameIdentifier(nameId);
			
		SubjectConfirmation conf = subject.getSubjConfirmation();
		// With no confirmation in the bean, the Subject carries only the NameIdentifier.
		if (conf != null) {
			org.opensaml.saml1.core.SubjectConfirmation subjectConfirmation = getSubjectConfirmation(conf);
			subj.setSubjectConfirmation(subjectConfirmation);
		}
			
		return subj;
	}

	private org.opensaml.saml1.core.SubjectConfirmation getSubjectConfirmation(
																					SubjectConfirmation conf) {
		org.opensaml.saml1.core.SubjectConfirmation subjConf = getSAMLObject(org.opensaml.saml1.core.SubjectConfirmation.DEFAULT_ELEMENT_NAME, org.opensaml.saml1.core.SubjectConfirmation.class);
		
		List<SubjectConfirmation.ConfirmMethod> methods = conf.getMethods();
		
		// Each method enum becomes one ConfirmationMethod element, its text taken from toString,
		// in list order. The methods list must be non-null.
		for (SubjectConfirmation.ConfirmMethod method : methods) {
			ConfirmationMethod confMtd = getSAMLObject(ConfirmationMethod.DEFAULT_ELEMENT_NAME, ConfirmationMethod.class);
			confMtd.setConfirmationMethod(method.toString());
			subjConf.getConfirmationMethods().add(confMtd);
		}
		
		String confirmationData = conf.getConfirmationData();
		
		// Null or empty confirmation data leaves SubjectConfirmationData out entirely.
		if (StringUtils.isNotEmpty(confirmationData)) {
			// OpenSAML registers no builder for saml1:SubjectConfirmationData: built as an xs:string element of that name.
			XSString confData = getBuilder(XSString.TYPE_NAME, XSStringBuilder.class).buildObject(SubjectConfirmationData.DEFAULT_ELEMENT_NAME, XSString.TYPE_NAME);
			confData.setValue(confirmationData);
			subjConf.setSubjectConfirmationData(confData);
		}
		
		SubjectConfirmKeyInfo keyInfo = conf.getKeyInfo();
		
		if (keyInfo != null) {

			String alias = keyInfo.getPublicKeyAlias();
			
			UserKeyStore uks = keyInfo.getUserKeyStore();
			
			// A KeyInfo needs both a keystore and a non-empty alias. If either is missing, or
			// buildKeyInfo returns null, the confirmation is left without a KeyInfo rather than
			// failing.
			if (uks != null && StringUtils.isNotEmpty(alias)) {
				KeyInfo ki = getSignatureUtil().buildKeyInfo(uks, alias);
			
				if (ki != null) {
					subjConf.setKeyInfo(ki);
				}
				
			}
		}

		return subjConf;
	}
	
	/**
	 * Returns a new SignatureUtil on each call. Because the method is protected, a subclass can
	 * override it to supply another instance.
	 */
	protected SignatureUtil getSignatureUtil() {
		return new SignatureUtil();
	}
}
