/*
 * Shows the outcome of an XPath evaluation as a heading, an icon with a message line, and a
 * ResultsTable below them. The view registers itself with the application event router when it is
 * built and stays hidden until the first XPathResultEvent arrives. Each event makes it visible. It
 * then either shows the failure message and passes the error text to the table, or shows the
 * success message and loads the result into the table.
 */
package com.branevel.examine.ui.tools.xpath;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Embedded;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

public class ResultsView extends VerticalLayout
{
	public static final String ICON_SUCCESS = "/icons/success.png";
	public static final String ICON_FAIL = "/icons/fail.png";
	public static final String MSG_SUCCESS = I18nHelper.str("xpath.evaluated.successfully");
	public static final String MSG_FAIL = I18nHelper.str("xpath.failed");

	public static final String STYLE_SUCCESS = "lbl-xpath-success";
	public static final String STYLE_FAIL = "lbl-xpath-fail";
	
	private Embedded msgIcon;
	private Label msgLbl;
	
	private ResultsTable resultsTable;
	
	public ResultsView()
	{
		initUI();
		
		// Registration happens after initUI, so msgIcon and msgLbl already exist before any
		// handler can use them.
		ExamineApp.get().getEventRouter().addSubscriber(this);
	}
	
	@EventSubscriber(XPathResultEvent.class)
	public void handleXPathResultEvent(XPathResultEvent evt)
	{
		Object result = evt.getResult();
		Exception error = evt.getError();
		
		setVisible(true);

		// An error takes precedence: if both the error and the result are set, only the failure is
		// shown. If both are null, the view becomes visible but the icon, message and table keep
		// whatever the previous event left.
		if (error != null)
		{
			displayFailMessage(error.getMessage());
		}
		else if (result != null)
		{
			displaySuccessMessage(result);
		}
	}
	
	private void initUI()
	{
		// Hidden until handleXPathResultEvent first runs, so no empty results area appears before
		// any evaluation.
		setVisible(false);
		
		// Label
		addComponent(new Label(I18nHelper.str("b.xpath.result.b"), Label.CONTENT_XHTML));
		
		HorizontalLayout hlMsg = getMessageComponent();
		addComponent(hlMsg);
		
		addComponent(getResultsTable());
	}

	private HorizontalLayout getMessageComponent()
	{
		HorizontalLayout hl = new HorizontalLayout();
		hl.setSpacing(true);

		msgIcon = new Embedded("", null);
		msgLbl = new Label("", Label.CONTENT_XHTML);
		
		hl.addComponent(msgIcon);
		hl.addComponent(msgLbl);
		hl.setComponentAlignment(msgLbl, Alignment.BOTTOM_CENTER);
		
		return hl;
	}
	
	public void displaySuccessMessage(Object result)
	{
		msgIcon.setSource(ResourceUtils.getIcon(ICON_SUCCESS));
		msgLbl.setValue(MSG_SUCCESS);
		msgLbl.setStyleName(STYLE_SUCCESS);
		
		getResultsTable().loadXPathResults(result);
	}
	
	public void displayFailMessage(String errMsg)
	{
		msgIcon.setSource(ResourceUtils.getIcon(ICON_FAIL));
		msgLbl.setValue(MSG_FAIL);
		msgLbl.setStyleName(STYLE_FAIL);

		getResultsTable().setErrorMessage(errMsg);
	}
	
	/**
	 * Created lazily, so initUI and the display methods all use one table instance.
	 */
	public ResultsTable getResultsTable()
	{
		if (resultsTable == null)
		{
			resultsTable = new ResultsTable();
		}
		return resultsTable;
	}

	/**
	 * Empties the table only. The message line and the visibility stay as they are.
	 */
	public void clearResults()
	{
		getResultsTable().removeAllItems();
	}
}
