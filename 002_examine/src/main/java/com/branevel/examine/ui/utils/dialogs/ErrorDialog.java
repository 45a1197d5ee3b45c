/*
 * Builds an error window with an icon and message at the top, a row of Details and Close links,
 * and a hidden details label below. Details toggles that label and switches the window between its
 * collapsed and expanded heights. Callers fill it through setMessage, setDetails or
 * setStackTraceDetails, which write into labels that initDialog creates, so an override of
 * initDialog has to create them too.
 */
package com.branevel.examine.ui.utils.dialogs;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.ui.Button;
import com.vaadin.ui.Embedded;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.exception.ExceptionUtils;

public class ErrorDialog extends Window {

	public static final String DEFAULT_CAPTION = I18nHelper.str("error.info");
	public static final String MSG_NO_TRACE_INFO =  I18nHelper.str("no.stack.trace.information.available");
	private Label lblMsg;
	private Label lblDetails;
	
	private final String STYLE_LBL_DETAIL = "error-label-details";
	private final String STYLE_LBL_MSG = "error-label-message";
	
	private final String BTN_DETAILS = I18nHelper.str("details");
	private final String BTN_CLOSE = I18nHelper.str("close");
	
	private static final String ICON_ERR = "/icons/Err-32x32.png";
	private static final String ICON_DETAILS = "/icons/details.gif";
	
	/**
	 * These sizes are instance fields, yet they are set before initDialog runs, because field
	 * initializers execute right after the superclass constructor returns.
	 */
	public String DEFAULT_WIDTH = "600px";
	public String DEFAULT_HEIGHT = "175px";
	public String EXPAND_HEIGHT = "400px";
	
	public ErrorDialog() {
		this(DEFAULT_CAPTION);
	}
	
	public ErrorDialog(String caption) {
		super(caption);
		initDialog();
	}

	/* if needed to be extended */
	protected void initDialog() {
		
		setWidth(DEFAULT_WIDTH);
		setHeight(DEFAULT_HEIGHT);
		VerticalLayout vl = new VerticalLayout();
		vl.setSpacing(true);
		
		HorizontalLayout hlTitle = getTitleComponent();
		vl.addComponent(hlTitle);
		
		vl.addComponent(getButtons());
		
		lblDetails = new Label();
		// XHTML mode renders the markup that setStackTraceDetails builds instead of showing the
		// tags.
		lblDetails.setContentMode(Label.CONTENT_XHTML);
		lblDetails.setStyleName(STYLE_LBL_DETAIL);
		vl.addComponent(lblDetails);
		lblDetails.setSizeFull();
		// Starts hidden; toggleDetails shows it.
		lblDetails.setVisible(false);
		
		setContent(vl);
		center();
	}

	private HorizontalLayout getButtons() {
		
		HorizontalLayout hlBtns = new HorizontalLayout();
		hlBtns.setSpacing(true);
		Embedded img = new Embedded(null, ResourceUtils.getIcon(ICON_DETAILS));
		
		hlBtns.addComponent(img);
		
		Button lnkDetails = new LinkButton(BTN_DETAILS, new Button.ClickListener() {
			@Override
			public void buttonClick(Button.ClickEvent event) {
				toggleDetails();
			}
		});
		
		Button lnkClose = new LinkButton(BTN_CLOSE);
		
		lnkClose.addListener(new Button.ClickListener() {
			@Override
			public void buttonClick(Button.ClickEvent event) {
				close();
			}
		});
		
		hlBtns.addComponent(lnkDetails);
		hlBtns.addComponent(lnkClose);
		
		return hlBtns;
	}

	private HorizontalLayout getTitleComponent() {
		
		HorizontalLayout hlTitle = new HorizontalLayout();
		hlTitle.setWidth("100%");
		hlTitle.setSpacing(true);
		
		Embedded imgErr = new Embedded(null, ResourceUtils.getIcon(ICON_ERR));
		hlTitle.addComponent(imgErr);
		
		// The expand ratio set below lets the message take all the width left after the icon.
		lblMsg = new Label("", Label.CONTENT_XHTML);
		lblMsg.setStyleName(STYLE_LBL_MSG);
		hlTitle.addComponent(lblMsg);
		hlTitle.setExpandRatio(lblMsg, 1);
		
		return hlTitle;
	}

	/**
	 * Switches between DEFAULT_HEIGHT and EXPAND_HEIGHT so the trace has room when shown; the
	 * label's visibility is the only state it reads.
	 */
	private void toggleDetails() {
		
		if (!lblDetails.isVisible()) {
			lblDetails.setVisible(true);
			setHeight(EXPAND_HEIGHT);
		} else {
			lblDetails.setVisible(false);
			setHeight(DEFAULT_HEIGHT);
		}
	}
	
	
	/**
	 * The text is set as given and rendered as XHTML, whereas setStackTraceDetails escapes what it
	 * inserts.
	 */
	public void setMessage(String reason) {
		lblMsg.setValue(reason);
	}
	
	public void setDetails(String details) {
		lblDetails.setValue(details);
	}
	
	/**
	 * Formats a throwable as XHTML: the root cause message in bold, then each stack trace line,
	 * HTML-escaped, on its own gray line indented by seven non-breaking spaces. For an IOException
	 * with message disk and no cause, the bold part reads IOException: disk. A null throwable
	 * shows the localized no-trace message instead.
	 */
	public void setStackTraceDetails(Throwable t) {
		
		StringBuilder builder = new StringBuilder();
		if (t != null) {
			String cause = ExceptionUtils.getRootCauseMessage(t);
			builder.append("<b>").append(StringEscapeUtils.escapeHtml(cause)).append("</b><font color='gray'>");
			String[] frames = ExceptionUtils.getStackFrames(t);
			for (String line : frames) {
				builder.append("<br/>").append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;").append(StringEscapeUtils.escapeHtml(line));
			}
			builder.append("</font>");
		} else {
			builder.append(MSG_NO_TRACE_INFO);
		}
			
		setDetails(builder.toString());
	}
}
