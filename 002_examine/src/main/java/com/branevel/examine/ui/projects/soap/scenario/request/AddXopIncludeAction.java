/*
 * Lets the user put an XOP Include child into a selected XML element. executeAction asks for
 * confirmation. promptForHrefCidValue then opens an input dialog for a content ID, and its OK
 * handler calls addXopIncludeElement and then refresh. refresh fires a RefreshXmlTreeEvent
 * carrying the element's document, so that subscribers on the event router can redraw the tree.
 */
package com.branevel.examine.ui.projects.soap.scenario.request;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.projects.events.RefreshXmlTreeEvent;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.branevel.examine.ui.utils.dialogs.InputDialog;
import com.branevel.examine.ui.utils.tree.ActionExecutor;
import com.branevel.examine.ui.utils.tree.TreeItem;
import com.vaadin.event.Action;
import com.vaadin.ui.Button;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.QName;
import org.vaadin.dialogs.ConfirmDialog;

public class AddXopIncludeAction extends Action implements ActionExecutor
{
	public static final String CAPTION=I18nHelper.str("add.xop.include");
	public static final String ICON="/icons/paper-clip.png";

	public AddXopIncludeAction()
	{
		super(CAPTION);
		setIcon(ResourceUtils.getIcon(ICON));
	}

	@Override
	public void executeAction(TreeItem node)
	{
		// The tree item's data must be a dom4j Element, or this cast throws ClassCastException.
		final Element el=(Element)node.getData();
		ConfirmDialog.show(ExamineApp.get().getMainWindow(),I18nHelper.str("add.xop.include.element"),new ConfirmDialog.Listener()
		{
			@Override
			public void onClose(ConfirmDialog dlg)
			{
				// Closing the dialog without confirming leaves the element unchanged and opens no
				// prompt.
				if(dlg.isConfirmed())
					promptForHrefCidValue(el);
			}
		});
	}

	private void promptForHrefCidValue(final Element parentEl)
	{
		final InputDialog dlg=new InputDialog(I18nHelper.str("xop.include.href.attribute.value"));
		dlg.getInputLabel().setValue(I18nHelper.str("content.id"));
		dlg.getTextField().focus();
		dlg.getOkButton().addListener(new Button.ClickListener(){
			@Override
			public void buttonClick(Button.ClickEvent event)
			{
				// The element is edited before refresh, so the fired event carries the already
				// modified document.
				addXopIncludeElement(parentEl,(String)dlg.getTextField().getValue());
				refresh(parentEl.getDocument());
				dlg.closeDialog();
			}
		});
		dlg.getCancelButton().addListener(new Button.ClickListener(){
			@Override
			public void buttonClick(Button.ClickEvent event)
			{
				dlg.closeDialog();;
			}
		});
		ExamineApp.get().getMainWindow().addWindow(dlg);
	}

	private void addXopIncludeElement(Element parentEl,final String value)
	{
		// Existing text is replaced by an empty string, so the element's value is carried by the
		// include rather than by inline text.
		parentEl.setText("");
		final QName xopInclQname=QName.get("Include","xop","http://www.w3.org/2004/08/xop/include");
		final Element xopInclEl=parentEl.addElement(xopInclQname);
		// Example: an entered value of part1 gives href="cid:part1", and an empty entry gives
		// "cid:".
		xopInclEl.addAttribute("href","cid:"+value);
	}

	private void refresh(Document document)
	{
		RefreshXmlTreeEvent evt=new RefreshXmlTreeEvent();
		evt.setDocument(document);
		ExamineApp.get().getEventRouter().fire(evt);
	}
}
