/*
 * Modal dialog showing the outcome of one validation: an icon and a message in a row, with a
 * details label below. The constructor builds the layout first, so either display method can be
 * called on a new window to switch between success and failure content.
 */
package com.branevel.examine.ui.tools.xsd.validator;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.branevel.examine.ui.utils.dialogs.BaseDialog;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Embedded;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

import org.apache.commons.lang.StringUtils;

/**
 * A window to display the results of a validation.
 */
public class ResultWindow extends BaseDialog {
	
    public static final String ICON_SUCCESS = "/icons/success.png";
    public static final String ICON_FAIL = "/icons/fail.png";

    public static final String MSG_SUCCESS = I18nHelper.str("b.document.is.xml.schema.compliant.b");
    public static final String MSG_FAIL = I18nHelper.str("b.schema.validation.failed.b");
    
    private Embedded msgIcon;
    private Label msgLbl;
    private Label lblDetails;

	/**
	 * Fixed 500 by 150 pixel modal window, centred after sizing.
	 */
	public ResultWindow() {

		initUI();
		
		setClosable(true);
		setWidth("500px");
		setHeight("150px");
		setModal(true);
		
		center();
	}

	private void initUI() {

		VerticalLayout vl = new VerticalLayout();
		vl.setSpacing(true);

		setCaption(I18nHelper.str("validation.result"));

		HorizontalLayout hlMsg = getMessageComponent();
		vl.addComponent(hlMsg);
		
		lblDetails = new Label("");
		vl.addComponent(lblDetails);

		setContent(vl);
	}

	private HorizontalLayout getMessageComponent() {
		
		HorizontalLayout hl = new HorizontalLayout();
		hl.setSpacing(true);
		
		msgIcon = new Embedded("", null);
		// XHTML mode renders any markup in the message strings instead of showing it as text.
		msgLbl = new Label("", Label.CONTENT_XHTML);
		
		hl.addComponent(msgIcon);
		hl.addComponent(msgLbl);
		hl.setComponentAlignment(msgLbl, Alignment.BOTTOM_CENTER);

		return hl;
	}

	public void displaySuccessMessage() {
		
		msgIcon.setSource(ResourceUtils.getIcon(ICON_SUCCESS));
		msgLbl.setValue(MSG_SUCCESS);
		// Clears the details so nothing from an earlier failure remains.
		lblDetails.setValue("");
	}

	public void displayFailMessage(String details) {

		msgIcon.setSource(ResourceUtils.getIcon(ICON_FAIL));
		msgLbl.setValue(MSG_FAIL);

		// Details replace the lower label only when non-empty; the icon and headline always switch
		// to failure.
		if (StringUtils.isNotEmpty(details)) {
			
			lblDetails.setValue(details);
		}
	}
}
