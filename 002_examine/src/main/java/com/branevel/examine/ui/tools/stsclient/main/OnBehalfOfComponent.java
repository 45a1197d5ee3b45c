package com.branevel.examine.ui.tools.stsclient.main;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.security.sts.client.STSClientConfig;
import com.branevel.examine.domain.utils.xml.XmlUtils;

import java.io.ByteArrayInputStream;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Presents a user interface component for managing a config parm for a STSClientConfig.
 * 
 * 
 */
public class OnBehalfOfComponent extends AbstractXmlContainerComponent {
	/**
	 * Caption for the XML text area, resolved once when the class loads.
	 */
	public static final String ON_BEHALF_OF = I18nHelper.str("onbehalfof.element.contents");

	/**
	 * Shows the whole owner document of the on-behalf-of element, not just the element. With no
	 * element set, the text area keeps its current value.
	 */
	public void load(STSClientConfig cfg) {
		Element oboEl = cfg.getOnBehalfOfElement();
		if (oboEl != null) {
			String oboStr = XmlUtils.getDocumentAsString(oboEl.getOwnerDocument());
			tfXml.setValue(oboStr);
		}
	}

	/**
	 * Empty text removes the element from the config. Unparseable text is only logged and the
	 * previous element stays.
	 */
	public void update(STSClientConfig cfg) {
		String xml = (String) tfXml.getValue();
		if (StringUtils.isNotEmpty(xml)) {
			Document doc = XmlUtils.getDocument(new ByteArrayInputStream(xml.getBytes()));
			if (doc != null) {
				cfg.setOnBehalfOfElement(doc.getDocumentElement());
			}
			else {
				logger.warn(I18nHelper.str("could.not.parse.onbehalfof.value.into.a.valid.dom.element"), xml);
			}
		}
		else {
			cfg.setOnBehalfOfElement(null);
		}
	}

	@Override
	protected String getTextAreaCaption() {
		return ON_BEHALF_OF;
	}
}
