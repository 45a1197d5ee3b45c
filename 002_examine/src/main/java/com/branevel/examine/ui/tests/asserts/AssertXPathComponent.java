package com.branevel.examine.ui.tests.asserts;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.tests.TestAssertion;
import com.branevel.examine.domain.tests.assertions.AssertXPathResult;
import com.branevel.examine.ui.projects.events.AddXPathEvent;
import com.branevel.examine.ui.projects.soap.scenario.xml.XPathDialog;
import com.branevel.examine.ui.utils.LinkButton;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Window;

/**
 * Component that handles XPath assertions, configured with the use of {@link XPathDialog}.
 * 
 * Events
 * 
 * Responds to {@link AddXPathEvent} to set the XPath and namespaces of the assertion.
 *
 */
@SuppressWarnings("serial")
public class AssertXPathComponent extends AssertComponentLayout {
	/**
	 * Resolved once, when the class is loaded.
	 */
	public static final String LABEL = I18nHelper.str("assert.xpath.result");
	
	private AssertXPathResult assertXpath;

	private HorizontalLayout hlXpath;

	/**
	 * Starts with an empty assertion. AddXPathEvent reaches handleAddXPath while the XPath dialog
	 * of this component is open.
	 */
	public AssertXPathComponent() {
		init();
	}
	
	protected void init() {
		assertXpath = new AssertXPathResult();
	}
	

	@Override
	protected Component buildLayout() {
		HorizontalLayout hl = new HorizontalLayout();
		hl.setSpacing(true);
		Label lbl = new Label(LABEL);
		lbl.setSizeUndefined();
		hl.addComponent(lbl);
		hl.setExpandRatio(lbl, 1);
		
		Button btnCfgXPath = new LinkButton(I18nHelper.str("configure"), new Button.ClickListener() {
			
			@Override
			public void buttonClick(Button.ClickEvent event) {
				showXPathDialog(new XPathDialog());
			}
		});
		// The configure link goes into the shared XPath layout so that displayEditXPath can later
		// clear it and put the edit controls in its place.
		getXPathLayout().addComponent(btnCfgXPath);
		hl.addComponent(getXPathLayout());
		
		return hl;
	}

	/**
	 * Displays the given dialog box for configuration.
	 * @param win the dialog to show
	 */
	private void showXPathDialog(Window win) {
		// Subscribed only while its own dialog is open, so that the dialog's event reaches this
		// assertion alone and not the other ones of its kind.
		ExamineApp.get().subscribeWhileOpen(this, win);
		ExamineApp.get().getMainWindow().addWindow(win);
	}

	@EventSubscriber(AddXPathEvent.class)
	public void handleAddXPath(AddXPathEvent evt) {
		// Null events are ignored.
		if (evt != null) {
			XPathHolder holder = evt.getXpathHolder();
			// Copies into the assertion instance that getAssertion returns, so callers that
			// already hold it see the new XPath and namespaces.
			assertXpath.setXpath(holder.getXpath());
			assertXpath.setNamespaceMap(holder.getNsMap());
			
			displayEditXPath(holder);
		}
	}
	
	/**
	 * Replaces the configure link with an edit link and the current expression. The edit dialog is
	 * preloaded from the holder captured here.
	 */
	private void displayEditXPath(final XPathHolder holder) {
		HorizontalLayout layout = getXPathLayout();
		layout.removeAllComponents();

		LinkButton btnEdit = new LinkButton(I18nHelper.str("edit"), new Button.ClickListener() {
			@Override
			public void buttonClick(Button.ClickEvent event) {
				XPathDialog dlg = new XPathDialog();
				dlg.loadXPathConfig(holder);
				showXPathDialog(dlg);
			}
		});
		
		layout.addComponent(btnEdit);
		layout.addComponent(new Label(I18nHelper.str("xpath") + holder.getXpath()));
		layout.setComponentAlignment(btnEdit, Alignment.MIDDLE_CENTER);
	}


	
	@Override
	public TestAssertion getAssertion() {
		return assertXpath;
	}
	
	/**
	 * Created once and reused. buildLayout and displayEditXPath must share this instance, or
	 * removeAllComponents would not clear the configure link.
	 */
	private HorizontalLayout getXPathLayout() {
		if (hlXpath == null) {
			hlXpath = new HorizontalLayout();
			hlXpath.setSpacing(true);
		}
		return hlXpath;
	}
	
	/**
	 * Always accepted.
	 */
	@Override
	public boolean isValid() { 
		return true; 
	}

	@Override
	public void configure(TestAssertion assertion) {
		// Null and non-XPath assertions are ignored. The shown assertion becomes the one saved; its
		// XPath and namespaces are copied into a new holder to build the edit display.
		if (assertion != null && assertion instanceof AssertXPathResult) {
			AssertXPathResult result = (AssertXPathResult) assertion;
			assertXpath = result;
			
			XPathHolder holder = new XPathHolder();
			holder.setXpath(result.getXpath());
			holder.setNsMap(result.getNamespaceMap());
			
			displayEditXPath(holder);
		}
	}
}
