/*
 * Shows a full-size table of attachments that a caller fills with load and reads back with
 * getAttachments. The constructor calls the overridable addComponents, so a subclass can place
 * other controls around the table, but whatever it builds must assign table before load or
 * getAttachments is called.
 */
package com.branevel.examine.ui.projects.rest.config.message;

import com.branevel.examine.domain.http.Attachment;
import com.branevel.examine.domain.http.AttachmentsInfo;
import com.branevel.examine.ui.projects.AttachmentsTable;
import com.vaadin.ui.VerticalLayout;

import java.util.Collection;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

public class AttachmentsTab extends VerticalLayout {

    protected AttachmentsTable table;

    public AttachmentsTab() {
        setSpacing(true);
        setSizeFull();
        addComponents();
    }

    protected void addComponents() {
        addTable();
    }

    protected void addTable() {
        table = new AttachmentsTable();
        table.setStyleName("borderless");
        table.setSizeFull();
        addComponent(table);
    }

    /**
     * Clears the table first, so a null info or an empty attachment set leaves an empty table
     * rather than the previous rows.
     */
    public void load(AttachmentsInfo attInfo) {
        table.clear();
        if (attInfo != null) {
            Set<Attachment> attachments = attInfo.getAttachments();
            if (CollectionUtils.isNotEmpty(attachments)) {
                table.loadAttachments(attachments);
            }
        }
    }

    public Collection<Attachment> getAttachments() {
        return table.getAttachments();
    }
}
