/*
 * Builds the XPath tool screen, with an editor taking 80% of the width beside a namespaces panel
 * taking 20%. When the editor triggers an evaluation, the overriding doXPathEvaluation reads the
 * current namespace map from the panel and runs an XPathEvaluator. The result reaches subscribers
 * through the event router, not through this view.
 */
package com.branevel.examine.ui.tools.xpath;

import com.branevel.examine.ui.tools.IToolView;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.VerticalLayout;

import java.util.Map;

public class XPathToolView extends VerticalLayout implements IToolView
{
	private NamespacesView nsView;
	
	public XPathToolView()
	{
		initUI();
	}
	
	private void initUI()
	{
        setSpacing(true);
        setMargin(true, false, true, false);
        setSizeFull();
        
        HorizontalLayout hlMain = getMainComponents();
        addComponent(hlMain);
        // The main row takes all spare vertical space in this full-size layout.
        setExpandRatio(hlMain, 1);
	}
	
	private HorizontalLayout getMainComponents()
	{
		HorizontalLayout hlMain = new HorizontalLayout();
		hlMain.setSizeFull();

		// The editor is built before nsView exists. This works because its override reads nsView
		// only when an evaluation runs, after construction has finished.
		VerticalLayout editorView = getEditorView();
		hlMain.addComponent(editorView);
		
		NamespacesView nsView = getNamespacesView();
		hlMain.addComponent(nsView);
		
		hlMain.setExpandRatio(editorView, 0.8f);
		hlMain.setExpandRatio(nsView, 0.2f);

		return hlMain;
	}
	
	private NamespacesView getNamespacesView()
	{
		if (nsView == null)
		{
			nsView = new NamespacesView();
		}
		return nsView;
	}

	private VerticalLayout getEditorView()
	{
		return new EditorView()
		{
			@Override
			protected void doXPathEvaluation()
			{
				super.doXPathEvaluation();
				
				// Namespaces are read at evaluation time, so changes in the panel apply to the
				// next evaluation.
				Map<String, String> nsMap = nsView.getNamespaces();
				
				XPathEvaluator evaluator = new XPathEvaluator(getXPathExpression(), getInputXml(), nsMap);
				evaluator.evaluate();
			}
		};
	}
}
