/*
 * Shows the STS response (RSTR) as XML in a tabbed viewer under a caption, with a link that clears
 * the viewer.
 */
package com.branevel.examine.ui.tools.stsclient;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.utils.xml.XmlUtils;
import com.branevel.examine.ui.tools.xml.XmlViewerTabsComponent;
import com.branevel.examine.ui.utils.LinkButton;
import com.vaadin.ui.Button;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

import org.w3c.dom.Element;

public class ResponseView extends VerticalLayout {

	public static final String CAPTION = I18nHelper.str("request.security.token.response.rstr");
	
	XmlViewerTabsComponent	xmlViewer;
	
	public ResponseView() {
		initUI();
	}

	private void initUI() {
		setSizeFull();
		setSpacing(true);
		setMargin(true);

		Label lblCaption = new Label(CAPTION, Label.CONTENT_XHTML);
		lblCaption.addStyleName("sts-config-section");
		addComponent(lblCaption);

		addComponent(new LinkButton(I18nHelper.str("clear"), new Button.ClickListener() {
			@Override
			public void buttonClick(Button.ClickEvent event) {
				// xmlViewer is assigned after this listener is built, but the listener only runs
				// on a click, by which time initUI has finished.
				xmlViewer.clear();
			}
		}));
		
		xmlViewer = new XmlViewerTabsComponent();
		addComponent(xmlViewer);
		setExpandRatio(xmlViewer, 1);
	}

	/**
	 * The whole owning document is serialized, not just the element, so any content around the
	 * element in that document is shown too. A null element leaves the current display unchanged.
	 */
	public void displayResponse(Element responseEl) {
		if (responseEl != null) {
			String responseStr = XmlUtils.getDocumentAsString(responseEl.getOwnerDocument());
			xmlViewer.display(responseStr);
		}
	}
	
}
