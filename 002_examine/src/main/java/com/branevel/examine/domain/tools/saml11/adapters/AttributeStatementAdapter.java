/*
 * Builds an OpenSAML SAML 1.1 AttributeStatement from the domain bean, creating one saml1
 * Attribute for each bean attribute and copying its name, namespace and values; the caller
 * attaches the subject afterwards.
 */
package com.branevel.examine.domain.tools.saml11.adapters;

import com.branevel.examine.domain.tools.saml11.Attribute;

import java.util.List;

import org.opensaml.saml1.core.AttributeStatement;

/**
 * Adapts {@link com.branevel.examine.domain.tools.saml11.AttributeStatement} bean to {@link org.opensaml.saml1.core.AttributeStatement}
 * 
 */
public class AttributeStatementAdapter extends AbstractSAMLAdapter {

	public AttributeStatementAdapter() {}
	
	/**
	 * Returns {@link org.opensaml.saml1.core.AttributeStatement} from {@link com.branevel.examine.domain.tools.saml11.AttributeStatement} bean 
	 * 
	 * @param attrStmt {@link com.branevel.examine.domain.tools.saml11.AttributeStatement}
	 * @return {@link org.opensaml.saml1.core.AttributeStatement}
	 */
	public AttributeStatement getAttributeStatement(com.branevel.examine.domain.tools.saml11.AttributeStatement attrStmt) {
		
		AttributeStatement attributeStatement = getSAMLObject(AttributeStatement.DEFAULT_ELEMENT_NAME, AttributeStatement.class);
	
		List<Attribute> attributes = attrStmt.getAttributes();
		
		// The bean's attribute list must be non-null. Attributes are appended in list order, so an
		// empty list yields a statement with no Attribute children.
		for (Attribute attribute : attributes) {
			org.opensaml.saml1.core.Attribute attr = getSAMLObject(org.opensaml.saml1.core.Attribute.DEFAULT_ELEMENT_NAME, org.opensaml.saml1.core.Attribute.class);
			
			//set attribute name
			attr.setAttributeName(attribute.getName());
			
			//set attribute namespace
			attr.setAttributeNamespace(attribute.getNamespace());
			
			//set values
			List<String> values = attribute.getValues();
			
			// Each value becomes its own xs:string AttributeValue, so values [a, b] give two
			// AttributeValue elements in that order.
			for (String value : values) {
				attr.getAttributeValues().add(getStringXMLObject(value));
			}
			attributeStatement.getAttributes().add(attr);
		}
		return attributeStatement;
	}
	
}
