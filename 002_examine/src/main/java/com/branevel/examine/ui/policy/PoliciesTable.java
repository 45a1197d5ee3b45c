/*
 * Shows the user's policies as a single-column, header-less, multi-select list whose item ids are
 * the PolicyData objects themselves, each captioned by its file name. Selecting or clicking a row
 * calls openSelectedPolicy, which sends an OpenSelectedPolicyEvent through the application's event
 * router when exactly one row is selected. deleteSelected asks for confirmation, and then
 * deleteRows removes each selected policy that no security configuration references. For each one
 * it deletes the record and the file before dropping the row, and it reports the policies it kept.
 * Afterwards selectNextAvailable selects the first remaining row, or fires the event with null
 * when the table is empty.
 */
package com.branevel.examine.ui.policy;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.policy.PolicyData;
import com.branevel.examine.domain.policy.PolicyManager;
import com.branevel.examine.domain.soap.security.SecurityConfigManager;
import com.branevel.examine.ui.policy.events.OpenSelectedPolicyEvent;
import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.event.ItemClickEvent;
import com.vaadin.ui.Table;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.vaadin.dialogs.ConfirmDialog;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

public class PoliciesTable extends Table
{
    public static final String[] COLUMN_HEADERS = { str("policies") };

    public static final String STYLE_NAME = "borderless";

    /**
     * Container property holding the caption text; it is also the column that expands to fill the
     * width.
     */
    public static final String PROP_NAME = "prop.name";

    public static final String MSG_DEL_SEL_ROWS = str("delete.selected.policies");

    public PoliciesTable()
    {
        init();
    }

    private void init()
    {
        setWidth("100%");
        setStyleName(STYLE_NAME);
        setSelectable(true);
        setNullSelectionAllowed(false);
        setImmediate(true);
        setSizeFull();
        setMultiSelect(true);
        addContainerProperty(PROP_NAME, String.class, "");
        setItemCaptionPropertyId(PROP_NAME);
        setImmediate(true);

        addListener(new Property.ValueChangeListener()
        {
            public void valueChange(Property.ValueChangeEvent event)
            {
                openSelectedPolicy();
            }
        });

        // single click - opens selected row
        addListener(new ItemClickEvent.ItemClickListener()
        {
            public void itemClick(ItemClickEvent event)
            {
                openSelectedPolicy();
            }
        });

        setColumnExpandRatio(PROP_NAME, 1.0f);
        setColumnHeaderMode(Table.COLUMN_HEADER_MODE_HIDDEN);
    }

    /**
     * In multi-select mode the value is a collection of item ids; with zero rows or several rows
     * selected no event is fired, so the open policy stays as it was.
     */
    private void openSelectedPolicy()
    {
        Collection ids = (Collection) getValue();
        if (ids != null && ids.size() == 1)
        {
            PolicyData pd = (PolicyData) ids.iterator().next();
            fireOpenPolicyEvent(pd);
        }
    }

    private void fireOpenPolicyEvent(PolicyData pd)
    {
        OpenSelectedPolicyEvent evt = new OpenSelectedPolicyEvent();
        evt.setPolicyData(pd);
        ExamineApp.get().getEventRouter().fire(evt);
    }

    /**
     * Replaces all rows; a null list leaves the table empty, and addRow skips null entries.
     */
    public void addPolicies(List<PolicyData> policies)
    {
        removeAllItems();
        if (policies != null)
        {
            for (PolicyData policy : policies)
            {
                addRow(policy);
            }
        }
    }

    public void addRow(PolicyData policy)
    {
        if (policy != null)
        {
            // The PolicyData object is the item id, and the casts in openSelectedPolicy and
            // deleteRows depend on that.
            Item item = addItem(policy);
            item.getItemProperty(PROP_NAME).setValue(policy.getFileName());
        }
    }

    /**
     * The ids are captured before the dialog opens and are deleted only if the user confirms.
     */
    public void deleteSelected()
    {
        Object o = getValue();
        if (o != null && o instanceof Collection)
        {
            final Collection itemIds = (Collection) o;
            if (itemIds.size() > 0)
            {
                ConfirmDialog.show(ExamineApp.get().getMainWindow(), MSG_DEL_SEL_ROWS,
                        new ConfirmDialog.Listener()
                {
                    public void onClose(ConfirmDialog confirmDialog)
                    {
                        if (confirmDialog.isConfirmed())
                        {
                            // The count comes from the size difference because policies still in
                            // use stay in the table. For example, 5 rows with 3 selected, one of
                            // them referenced, leaves 3 rows and reports 2.
                            int rowsBefore = size();
                            deleteRows(itemIds);
                            int deletedCount = rowsBefore - size();
                            selectNextAvailable();
                            ExamineApp.get().showTrayMessage(
                                    str("deleted.0.policies", deletedCount));
                        }
                    }
                });
            }
        }
    }

    private void deleteRows(Collection ids)
    {
        // Without a PolicyManager bean nothing is deleted and no message is shown.
        PolicyManager policyMgr = ConfigUtil.get().getBean(PolicyManager.class);
        if (policyMgr != null && ids != null && !ids.isEmpty())
        {
            List<PolicyData> referencedPolicies = new ArrayList<PolicyData>();
            for (Object policy : ids)
            {
                PolicyData data = (PolicyData) policy;
                // if a security config is referencing it -- inform the user and don't delete it
                if (!isPolicyInUse(data))
                {
                    // The stored record is deleted before the file, and the row is removed only
                    // after both calls return.
                    policyMgr.deletePolicy(data);
                    policyMgr.deletePolicyFile(data.getUserName(), data.getFileName());

                    removeItem(policy);
                }
                else
                {
                    referencedPolicies.add(data);
                }
            }

            if (!referencedPolicies.isEmpty())
            {
                // The kept policies are listed by file name as an HTML bullet list in a single
                // error dialog.
                StringBuilder msg = new StringBuilder(str("unable.to.delete.selected.policies"));
                msg.append("<ul>");
                for (PolicyData pol : referencedPolicies)
                {
                    msg.append("<li>").append(pol.getFileName()).append("</li>");
                }
                msg.append("</ul>");
                PolicyErrorUtil.showErrorDialog(msg.toString(), null);
            }
        }
    }

    /**
     * The singleton set matches the multi-select value type, and setting it triggers the value
     * change listener, which opens that policy; an empty table fires the event with null instead.
     */
    public void selectNextAvailable()
    {
        Object itemId = firstItemId();
        if (itemId != null)
        {
            setValue(Collections.singleton(itemId));
        }
        else
        {
            fireOpenPolicyEvent(null);
        }
    }

    /**
     * Without a SecurityConfigManager bean every policy counts as unused and can be deleted.
     */
    private boolean isPolicyInUse(PolicyData data)
    {
        boolean inUse = false;
        SecurityConfigManager secCfgMgr = ConfigUtil.get().getBean(SecurityConfigManager.class);
        if (secCfgMgr != null)
        {
            inUse = secCfgMgr.isPolicyUsedByAnySecurityConfig(data);
        }

        return inUse;
    }
}
