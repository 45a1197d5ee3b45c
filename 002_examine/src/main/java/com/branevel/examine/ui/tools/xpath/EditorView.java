package com.branevel.examine.ui.tools.xpath;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.tools.xml.RawXmlViewer;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

/**
 * Input side of the XPath tool: the expression with an Evaluate button, the XML to evaluate it
 * on, and the results below. Changes to the XML update the namespaces view through
 * XmlInputChangeListener. Subclasses extend doXPathEvaluation to run the evaluation.
 */
public class EditorView extends VerticalLayout
{
	private TextField tfXPath;
	private RawXmlViewer xmlInput;
	private ResultsView resultsView;

	public EditorView()
	{
		initUI();
	}

	private void initUI()
	{
		setSpacing(true);
		setMargin(false, true, false, true);
		setSizeFull();

		HorizontalLayout hlXPath = getXPathComponent();
		addComponent(hlXPath);

		Label lblXml = new Label(I18nHelper.str("input.xml"));
		addComponent(lblXml);

		xmlInput = new RawXmlViewer();
		xmlInput.setSizeFull();
		xmlInput.getTextField().setSizeFull();
		xmlInput.getTextField().addListener(new XmlInputChangeListener(xmlInput));
		addComponent(xmlInput);
		setExpandRatio(xmlInput, 1);

		resultsView = new ResultsView();
		addComponent(resultsView);
	}

	private HorizontalLayout getXPathComponent()
	{
		HorizontalLayout hl = new HorizontalLayout();
		hl.setSpacing(true);
		hl.setWidth("100%");

		Label lblXPath = new Label(I18nHelper.str("xpath.expression"));
		lblXPath.setSizeUndefined();
		hl.addComponent(lblXPath);
		hl.setComponentAlignment(lblXPath, Alignment.MIDDLE_LEFT);

		tfXPath = new TextField();
		tfXPath.setWidth("100%");
		hl.addComponent(tfXPath);
		hl.setExpandRatio(tfXPath, 1);

		Button btnEval = new Button(I18nHelper.str("evaluate"), new Button.ClickListener()
		{
			public void buttonClick(Button.ClickEvent event)
			{
				doXPathEvaluation();
			}
		});
		hl.addComponent(btnEval);

		return hl;
	}

	/**
	 * Clears the results of the previous evaluation; subclasses evaluate after calling this.
	 */
	protected void doXPathEvaluation()
	{
		resultsView.clearResults();
	}

	public String getXPathExpression()
	{
		return (String) tfXPath.getValue();
	}

	public String getInputXml()
	{
		return xmlInput.getCurrentXml();
	}
}
