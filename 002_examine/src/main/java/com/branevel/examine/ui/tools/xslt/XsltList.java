/*
 * Lists the current user's saved XSLT entries in a multi-select table with one name column, and
 * each row is keyed by the entry's Long id. Rows are loaded from XsltInfoService when the table is
 * built, then kept current through the event router. A saved event replaces or adds a row. The
 * context-menu delete action removes the selected rows, deletes them through the service, shows a
 * tray message and fires XsltInfoDeletedEvent. A left click passes the row id to displayXslt,
 * which does nothing here and is filled in by a subclass.
 */
package com.branevel.examine.ui.tools.xslt;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.tools.xslt.XsltInfo;
import com.branevel.examine.domain.tools.xslt.XsltInfoService;
import com.branevel.examine.ui.tools.xslt.events.XsltInfoDeletedEvent;
import com.branevel.examine.ui.tools.xslt.events.XsltInfoSavedEvent;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.data.Item;
import com.vaadin.event.Action;
import com.vaadin.event.ItemClickEvent;
import com.vaadin.ui.Table;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;

public class XsltList extends Table {

    public static final String ICON_DEL = "/icons/delete.gif";
    public static final String PROP_NAME = "name";
    private static final String CAPTION = I18nHelper.str("saved.xslts");
    private DeleteAction deleteAction;

    /**
     * initUI must run before rows are loaded, because it adds the name property that addXsltInfo
     * writes; subscribing last means events arrive only after the table is built.
     */
    public XsltList() {
        initUI();
        loadInitialXsltInfos();
        ExamineApp.get().getEventRouter().addSubscriber(this);
    }

    @EventSubscriber(XsltInfoSavedEvent.class)
    public void handleXsltInfoSavedEvent(XsltInfoSavedEvent evt) {
        XsltInfo xsltInfo = evt.getXsltInfo();
        Long id = xsltInfo.getId();
        // Removing the row first lets an edited entry be re-added under its new name, because
        // Table.addItem returns null for an id already present.
        if (containsId(id)) {
            removeItem(id);
        }
        addXsltInfo(xsltInfo);
    }

    private void loadInitialXsltInfos() {
        List<XsltInfo> xsltInfos = getXsltInfoService().getXsltInfos(ExamineApp.currentUser());
        if (xsltInfos != null && !xsltInfos.isEmpty()) {
            for (XsltInfo xsltInfo : xsltInfos) {
                addXsltInfo(xsltInfo);
            }
        }
    }

    /**
     * Only the name property is set; the id itself serves as the row key.
     */
    private void addXsltInfo(XsltInfo xsltInfo) {
        Item item = addItem(xsltInfo.getId());
        item.getItemProperty(PROP_NAME).setValue(xsltInfo.getName());
    }

    private void initUI() {
        setCaption(CAPTION);
        setSelectable(true);
        setMultiSelect(true);
        setSizeFull();
        setStyleName("borderless");

        addContainerProperty(PROP_NAME, String.class, "");
        setVisibleColumns(new String[]{PROP_NAME});
        setColumnHeaders(new String[]{I18nHelper.str("saved.xslts")});
        setItemCaptionPropertyId(PROP_NAME);

        addListener(new ItemClickEvent.ItemClickListener() {
            @Override
            public void itemClick(ItemClickEvent event) {
                // Only left clicks open the entry, so a right click that opens the context menu
                // does not also display it.
                if (event.getButton() == ItemClickEvent.BUTTON_LEFT) {
                    Object itemId = event.getItemId();
                    displayXslt(itemId);
                }
            }
        });

        addActionHandler(new Action.Handler() {
            @Override
            public Action[] getActions(Object target, Object sender) {
                // A new DeleteAction is created on every menu request; handleAction recognises it
                // by its type, not by identity.
                deleteAction = new DeleteAction();
                return new Action[]{deleteAction};
            }

            @Override
            public void handleAction(Action action, Object sender, Object target) {
                if (action instanceof DeleteAction) {
                    ((DeleteAction)action).deleteIds();
                }
            }
        });
    }

    protected void displayXslt(Object xsltInfoId) {
        
    }

    private XsltInfoService getXsltInfoService() {
        return ConfigUtil.get().getBean(XsltInfoService.class);
    }

    class DeleteAction extends Action {

        public DeleteAction() {
            super(I18nHelper.str("delete"), ResourceUtils.getIcon(ICON_DEL));
        }

        public void deleteIds() {
            // With multi-select on, the table value is the Collection of selected ids, which may
            // be empty; any other value does nothing.
            Object ids = getValue();
            if (ids instanceof Collection) {
                Collection idColl = (Collection)ids;
                XsltInfoService service = getXsltInfoService();
                for (Object id : idColl) {
                    removeItem(id);
                    service.deleteXsltInfo((Long)id);
                }
                // The count chooses the wording: one selected id uses the 'entry' word, three use
                // 'entries', and the count is formatted into the message.
                int size = idColl.size();
                ExamineApp.get().showTrayMessage(MessageFormat.format(I18nHelper.str("deleted.0.1.successfully1"),
                        size, (size == 1 ? I18nHelper.str("entry") : I18nHelper.str("entries"))));
                // The event is fired once after all deletions, not once per id.
                ExamineApp.get().getEventRouter().fire(new XsltInfoDeletedEvent());
            }
        }
    }
}
