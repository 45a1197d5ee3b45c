/*
 * Shows a Neethi Policy as formatted XML in a full-size CodeMirror editor and turns the edited
 * text back into a Policy. loadPolicy converts through PolicyUtils and XmlFormattingUtils.
 * getPolicy parses the current editor text with a PolicyBuilder bean taken from ConfigUtil.
 */
package com.branevel.examine.ui.policy;

import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.policy.PolicyBuilder;
import com.branevel.examine.domain.policy.PolicyUtils;
import com.branevel.examine.domain.utils.xml.XmlFormattingUtils;
import com.vaadin.ui.VerticalLayout;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;

import org.apache.commons.io.IOUtils;
import org.apache.neethi.Policy;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.codemirror.CodeMirror;
import org.vaadin.codemirror.client.ui.CodeStyle;

public class PolicyXmlView extends VerticalLayout implements IPolicyEditor {
	
	CodeMirror tfPolicy;
	
	public PolicyXmlView() {
		initUI();
	}
	
	private void initUI() {
		setSizeFull();
		
		tfPolicy = new CodeMirror("");
		tfPolicy.setValue("");
		tfPolicy.setSizeFull();
		tfPolicy.setCodeStyle(CodeStyle.XML);
		addComponent(tfPolicy);
	}
	
	public void loadPolicy(Policy policy) {
		// A null policy, or a null element from the conversion, leaves the text unchanged. A
		// conversion error replaces the text with a localized error message, which getPolicy then
		// cannot parse.
		if (policy != null) {
			try {
				Element elem = PolicyUtils.toElement(policy);
				if (elem != null) 
				{
					String xml = XmlFormattingUtils.getFormattedXml(elem.getDocument());
					tfPolicy.setValue(xml);
				}
			}
			catch (Exception e) {
				tfPolicy.setValue(I18nHelper.str("could.not.convert.policy.in.tree.representation.into.xml.error.0", e.getMessage()));
			}
		}		
	}
	
	/**
	 * Retrieves the policy from the text area in this view.
	 * @return
	 */
	@Override
	public Policy getPolicy() {
		// Returns null when the text cannot be parsed. Only the message is logged at error level,
		// and the full XML only at trace level.
		Policy policy = null;
		
        String policyXml = (String) tfPolicy.getValue();
        // The text is encoded as UTF-8, so non-ASCII text does not depend on the JVM's
        // default encoding.
        ByteArrayInputStream stream = new ByteArrayInputStream(policyXml.getBytes(Charset.forName("UTF-8")));
        try {
            PolicyBuilder builder = ConfigUtil.get().getBean(PolicyBuilder.class);
            policy = builder.getPolicy(stream);
        }
        catch (Exception e) {
        	logger.error(I18nHelper.str("error.creating.policy.instance"), e != null ? e.getMessage() : I18nHelper.str("null.exception"));
        	logger.trace(I18nHelper.str("policy.xml.causing.error"), policyXml);
        	
        	// Do not throw an exception.
        }
        finally {
            // The stream is closed whether or not parsing succeeds.
            IOUtils.closeQuietly(stream);
        }
        	
		return policy;
	}
	
	public static final Logger logger = LoggerFactory.getLogger(PolicyXmlView.class);
}
