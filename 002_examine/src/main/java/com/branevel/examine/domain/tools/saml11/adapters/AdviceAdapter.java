package com.branevel.examine.domain.tools.saml11.adapters;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.opensaml.saml1.core.Advice;
import org.opensaml.saml1.core.Assertion;
import org.opensaml.saml1.core.AssertionIDReference;
import org.opensaml.xml.schema.XSString;

/**
 * Adapts {@link com.branevel.examine.domain.tools.saml11.Advice} bean to {@link org.opensaml.saml1.core.Advice}
 *
 */
public class AdviceAdapter extends AbstractSAMLAdapter {
	
	public AdviceAdapter() {}
	
	/**
	 * Returns {@link org.opensaml.saml1.core.Advice} structure from {@link com.branevel.examine.domain.tools.saml11.Advice} bean
	 * 
	 * @param adv the {@link com.branevel.examine.domain.tools.saml11.Advice} bean 
	 * @return {@link org.opensaml.saml1.core.Advice}
	 */
	public Advice getAdvice(com.branevel.examine.domain.tools.saml11.Advice adv) {
		
		// Stays null when no bean is given, which leaves the assertion without advice.
		Advice advice = null;
		
		if (adv != null) {
			//create advice
			advice = getSAMLObject(Advice.DEFAULT_ELEMENT_NAME, Advice.class);
			
			//create assertions from xml strings in loop
			List<String> assertions = adv.getAssertions();
			
			//unmarshall an assertion
			for (String assertion : assertions) {
				// Blank strings are skipped. Strings that fail to parse come back null and are
				// dropped after logging. getBytes uses UTF-8.
				if (StringUtils.isNotEmpty(assertion)) {
					Assertion as = unmarshall(new ByteArrayInputStream(assertion.getBytes(Charset.forName("UTF-8"))), Assertion.class);
					if (as != null) {
						advice.getAssertions().add(as);
					}
				}
			}
			
			//build id refs from the references given in the bean
			List<String> refs = adv.getAssertionIdRefs();
			for (String ref : refs) {
				AssertionIDReference idRef = getSAMLObject(AssertionIDReference.DEFAULT_ELEMENT_NAME, AssertionIDReference.class);
				idRef.setReference(ref);
				advice.getAssertionIDReferences().add(idRef);
			}

			//create xmlstring values 
			List<String> anyEls = adv.getAnyElements();
			
			// Each entry becomes xs:string text, not parsed XML.
			for (String anyEl : anyEls) {
				XSString xml = getStringXMLObject(anyEl);
				advice.getUnknownXMLObjects().add(xml);
			}			
		}
		
		return advice;
	}
}
