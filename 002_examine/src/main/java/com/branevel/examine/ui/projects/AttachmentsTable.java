/*
 * Lists Attachment beans in a multi-select table backed by a BeanItemContainer, where each bean is
 * its own item id. The name column is generated as a link to the attachment's file. The content-id
 * column is an editable text field that writes straight into the bean. Because of this,
 * getAttachments returns beans that carry the edited content ids.
 */
package com.branevel.examine.ui.projects;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.http.Attachment;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.utils.CastUtils;
import com.vaadin.data.Property;
import com.vaadin.data.util.BeanItemContainer;
import com.vaadin.terminal.FileResource;
import com.vaadin.ui.Component;
import com.vaadin.ui.Link;
import com.vaadin.ui.Table;
import com.vaadin.ui.TextField;

import java.io.File;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AttachmentsTable extends Table {

    /**
     * Captions pair with HEADERS by index: name, contentType, contentId and size each get the
     * localized label at the same position. Both arrays must keep the same length and order.
     */
    public static final String[] VISIBLE_HEADERS = {I18nHelper.str("name"), I18nHelper.str("content.type"),
            I18nHelper.str("content.id1"), I18nHelper.str("size") };

    public static final String[] HEADERS = {"name", "contentType", "contentId", "size"};

    public static final String STYLE_NAME = "attachments-table";

    private AttachmentsContainer container = new AttachmentsContainer();

    class AttachmentsContainer extends BeanItemContainer<Attachment> {

        public AttachmentsContainer() {
            super(Attachment.class);
        }

    }

    public AttachmentsTable() {
        initTable();
    }

    /**
     * Six rows show per page, and immediate mode sends selection changes to the server right away.
     */
    private void initTable() {
        setWidth("100%");
        setPageLength(6);
        setMultiSelect(true);
        setColumnCollapsingAllowed(true);
        setSelectable(true);
        setImmediate(true);

        setContainerDataSource(container);

        setVisibleColumns(HEADERS);
        setColumnHeaders(VISIBLE_HEADERS);
        setStyleName(STYLE_NAME);

        // Overrides the plain name cell. The link caption is the attachment's name, and the target
        // is a FileResource on the stored file path.
        addGeneratedColumn("name", new ColumnGenerator() {
            @Override
            public Component generateCell(Table source, Object itemId, Object columnId) {
                Attachment row = (Attachment) itemId;

                String path = row.getFilePath();
                File f = new File(path);

                log.debug(I18nHelper.str("creating.attachment.link.for.file.0", f.getPath()));

                return new Link(row.getName(), new FileResource(f, ExamineApp.get()));
            }
        });

        addGeneratedColumn("contentId", new ColumnGenerator() {
            @Override
            public Component generateCell(Table source, Object itemId, Object columnId) {
                Attachment row = (Attachment) itemId;

                String cid = row.getContentId();
                // A null content id shows as an empty field.
                cid = cid == null ? "" : cid;

                final TextField tfCID = new TextField();

                tfCID.setValue(cid);
                tfCID.setImmediate(true);
                // The row bean is stored as the field's data so the listener updates that row's
                // bean. In immediate mode each committed edit sets the content id at once.
                tfCID.setData(row);
                tfCID.setWidth("100%");
                tfCID.addListener(new Property.ValueChangeListener() {
                    @Override
                    public void valueChange(Property.ValueChangeEvent event) {
                        Attachment a = (Attachment) tfCID.getData();
                        String cid = (String) tfCID.getValue();

                        log.debug(I18nHelper.str("setting.content.id.to.0.for.attachment.1", cid, a.getName()));

                        a.setContentId(cid);
                    }
                });

                return tfCID;
            }
        });
    }

    public void clear() {
        removeAllItems();
    }

    /**
     * Retrieve the beans selected for this table and remove them from the container.
     */
    @SuppressWarnings("unchecked")
    public void deleteSelectedAttachments() {
        // In multi-select mode the value is a collection of selected item ids, which are the
        // Attachment beans. A null or non-collection value removes nothing.
        Object obj = getValue();

        // Should have a collection of rows.
        if (obj != null && (obj instanceof Collection)) {
            Collection<Attachment> selIds = CastUtils.cast((Collection) obj, Attachment.class);

            for (Attachment a : selIds) {
                container.removeItem(a);
            }
        }
    }

    /**
     * Add an attachment to the bean container.
     * 
     * @param attachment
     */
    public void addAttachment(Attachment attachment) {
        // Null attachments are skipped.
        if (attachment != null) {
            container.addBean(attachment);
        }
    }

    /**
     * Retrieve the attachments in the table.
     * 
     * @return
     */
    public Collection<Attachment> getAttachments() {
        // The item ids are the bean objects themselves, so edits made in the content-id fields
        // show in them.
        return container.getItemIds();
    }

    /**
     * Load attachments into table.
     * 
     * @param attachments
     */
    public void loadAttachments(Collection<Attachment> attachments) {
        // Existing rows are removed first, and a null collection leaves the table empty.
        clear();

        if (attachments != null) {
            for (Attachment attachment : attachments) {
                container.addBean(attachment);
            }
        }
    }

    private static final Logger log = LoggerFactory.getLogger(AttachmentsTable.class);

}
