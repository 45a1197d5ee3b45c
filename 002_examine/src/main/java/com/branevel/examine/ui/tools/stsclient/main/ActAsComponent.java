/*
 * Edits the ActAs element of an STS client config as XML text in the inherited editor. load
 * serialises the element's whole owner document into the editor. update parses the editor text
 * back into a document and stores its root element.
 */
package com.branevel.examine.ui.tools.stsclient.main;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.security.sts.client.STSClientConfig;
import com.branevel.examine.domain.utils.xml.XmlUtils;

import java.io.ByteArrayInputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

@SuppressWarnings("serial")
public class ActAsComponent extends AbstractXmlContainerComponent {

    public final static String ACT_AS = I18nHelper.str("actas.element.contents");

    public ActAsComponent() {
        
    }
    
    public void load(STSClientConfig cfg) {
        Element actAsEl = cfg.getActAsElement();
        
        if (actAsEl != null) {
            String actAsStr = XmlUtils.getDocumentAsString(actAsEl.getOwnerDocument());
            tfXml.setValue(actAsStr);
        }
    }
    
    public void update(STSClientConfig cfg) {
        String xml = (String)tfXml.getValue();
        
        // Blank or whitespace-only text, such as after the Clear link, removes the element from
        // the config.
        if (xml == null || xml.trim().isEmpty()) {
            cfg.setActAsElement(null);
            return;
        }
        
        Document doc = XmlUtils.getDocument(new ByteArrayInputStream(xml.getBytes()));
        if (doc != null) {
            cfg.setActAsElement(doc.getDocumentElement());
        } else {
            logger.warn(I18nHelper.str("could.not.parse.actas.value"));
        }
    }

    @Override
    protected String getTextAreaCaption() {
        return ACT_AS;
    }
}
