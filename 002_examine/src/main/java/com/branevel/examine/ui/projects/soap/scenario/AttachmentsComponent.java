/*
 * Vertical panel with an MTOM checkbox and add/delete links above an attachments table; subclasses
 * supply the scenario update and display behaviour. The constructor builds the UI at once, so the
 * table exists before any event can arrive. Adding goes through an upload window whose
 * AttachmentUploadedEvent is routed back to handleAttachmentUploaded, which appends the attachment
 * to the table. Deleting removes the table's selected rows after the user confirms.
 */
package com.branevel.examine.ui.projects.soap.scenario;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.http.Attachment;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.projects.AttachmentUploadWindow;
import com.branevel.examine.ui.projects.AttachmentsTable;
import com.branevel.examine.ui.projects.events.AttachmentUploadedEvent;
import com.branevel.examine.ui.projects.soap.scenario.viewers.IScenarioDetailsViewer;
import com.branevel.examine.ui.projects.soap.scenario.viewers.IScenarioUpdater;
import com.branevel.examine.ui.utils.LinkButton;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.VerticalLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.dialogs.ConfirmDialog;

public abstract class AttachmentsComponent extends VerticalLayout implements IScenarioUpdater, IScenarioDetailsViewer {
	
	public static final String ICON_ADD = "/icons/add.gif";
	public static final String ICON_DELETE = "/icons/delete.gif";
	public static final String LBL_ENABLE_MTOM = I18nHelper.str("enable.mtom");
	public static final String LBL_ADD = I18nHelper.str("add");
	public static final String LBL_DELETE = I18nHelper.str("delete");
	
	protected AttachmentsTable table;
	protected CheckBox cbEnableMtom;
	
	/**
	 * initUI runs from the constructor, so subclass overrides of initUI, addButtons or addTable
	 * execute before the subclass's own field initializers.
	 */
	public AttachmentsComponent() {
		initUI();
	}
	
	protected void initUI() {
		setSpacing(true);
		setSizeFull();
		// Buttons are added first so the button row sits above the table.
		addButtons();
		addTable();
	}
	
	protected void addTable() {
		table = new AttachmentsTable();
		table.addStyleName("borderless");
		addComponent(table);
		// Ratio 1 lets the table take all the height the button row does not use.
		setExpandRatio(table, 1f);
	}
	protected void addButtons() {
		HorizontalLayout hlButtons = new HorizontalLayout();
		hlButtons.setSpacing(true);

		cbEnableMtom = new CheckBox(LBL_ENABLE_MTOM, false);
		// Immediate mode sends each checkbox change to the server right away instead of with the
		// next request.
		cbEnableMtom.setImmediate(true);
		hlButtons.addComponent(cbEnableMtom);
		// The checkbox absorbs the spare width, pushing the add and delete links to the right.
		hlButtons.setExpandRatio(cbEnableMtom, 1f);
		
		// Only opens the upload window; rows are added in handleAttachmentUploaded when an
		// AttachmentUploadedEvent arrives. Subscribed only while its own window is open, so the
		// upload reaches this table alone.
		Button btnAdd = new LinkButton(LBL_ADD, ICON_ADD, new Button.ClickListener() {
			public void buttonClick(Button.ClickEvent event) {
				AttachmentUploadWindow win = new AttachmentUploadWindow();
				win.center();
				ExamineApp.get().subscribeWhileOpen(AttachmentsComponent.this, win);
				ExamineApp.get().getMainWindow().addWindow(win);
			}
		});
		hlButtons.addComponent(btnAdd);

		Button btnDelete = new LinkButton(LBL_DELETE, ICON_DELETE, new Button.ClickListener() {
			public void buttonClick(Button.ClickEvent event) {
				ConfirmDialog.show(ExamineApp.get().getMainWindow(), I18nHelper.str("remove.selected.attachments"), new ConfirmDialog.Listener() {
					public void onClose(ConfirmDialog dlg) {
						// Rows are removed only when the user confirms; cancelling leaves the
						// selection untouched.
						if (dlg.isConfirmed()) {
							table.deleteSelectedAttachments();
						}
					}
				});
			}
		});
		hlButtons.addComponent(btnDelete);
		
		addComponent(hlButtons);
	}


	private static final Logger log = LoggerFactory.getLogger(AttachmentsComponent.class);
	@EventSubscriber(AttachmentUploadedEvent.class)
	public void handleAttachmentUploaded(AttachmentUploadedEvent evt) {
		Attachment att = evt.getAttachment();
		log.debug(I18nHelper.str("adding.attachment.0.to.table",att.getName()));
		// The table is created on the constructor path, so it is set before any event reaches this
		// handler.
		table.addAttachment(att);
	}
	
}
