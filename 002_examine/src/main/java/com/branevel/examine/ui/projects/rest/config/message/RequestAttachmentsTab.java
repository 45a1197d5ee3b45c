/*
 * Extends the attachment table with Add and Delete buttons for a request. Add opens a centered
 * upload window in the main window. The uploaded attachment reaches this tab as an
 * AttachmentUploadedEvent, which handleAttachmentUploaded appends to the table. Delete removes the
 * table's selected rows.
 */
package com.branevel.examine.ui.projects.rest.config.message;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.http.Attachment;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.projects.AttachmentUploadWindow;
import com.branevel.examine.ui.projects.events.AttachmentUploadedEvent;
import com.branevel.examine.ui.utils.LinkButton;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;

public class RequestAttachmentsTab extends AttachmentsTab  {

    public static final String ICON_ADD = "/icons/add.gif";

    public static final String ICON_DELETE = "/icons/delete.gif";

    public static final String ICON_EXPORT = "/icons/export.gif";

    /**
     * Runs from the AttachmentsTab constructor and replaces its layout so that the buttons sit
     * above the table. The expand ratio must be set after addTable, because table is null until
     * then, and it gives the table all the height the button row leaves.
     */
    @Override
    protected void addComponents() {
        setSpacing(true);
        addButtons();
        addTable();
        setExpandRatio(table, 1.0f);
    }

    private void addButtons() {
        HorizontalLayout hlButtons = new HorizontalLayout();
        hlButtons.setSpacing(true);
        // Unlike FormComponent, this passes the icon path string straight to LinkButton instead of
        // going through ResourceUtils.
        Button btnAdd = new LinkButton(I18nHelper.str("add"), ICON_ADD, new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                // The upload window gets no reference to this tab. Its result comes back only
                // through AttachmentUploadedEvent, to which this tab is subscribed only while its
                // own window is open.
                AttachmentUploadWindow win = new AttachmentUploadWindow();
                win.center();
                ExamineApp.get().subscribeWhileOpen(RequestAttachmentsTab.this, win);
                ExamineApp.get().getMainWindow().addWindow(win);
            }
        });
        hlButtons.addComponent(btnAdd);

        Button btnDelete = new LinkButton(I18nHelper.str("delete"), ICON_DELETE, new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                table.deleteSelectedAttachments();
            }
        });
        hlButtons.addComponent(btnDelete);
        addComponent(hlButtons);
    }

    /**
     * Adds the attachment uploaded through this tab's window to this table.
     */
    @EventSubscriber(AttachmentUploadedEvent.class)
    public void handleAttachmentUploaded(AttachmentUploadedEvent evt) {
        Attachment att = evt.getAttachment();
        table.addAttachment(att);
    }
}
