/*
 * Keeps a Vaadin hierarchical container that models global security configurations as a two-level
 * tree. Two category nodes, policy and non-policy, each hold one leaf per configuration of that
 * kind. populate clears the container, re-adds the categories and files each configuration under
 * one of them by its runtime type. addConfig does the same for a single entry and returns its
 * container item id. Every row carries an icon resource, the TreeItem itself and its display name.
 * Deletion and scenario lookups call beans fetched from ConfigUtil directly.
 */
package com.branevel.examine.ui.security.config;

import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.soap.scenario.SoapScenarioService;
import com.branevel.examine.domain.soap.security.NonPolicySecurityConfig;
import com.branevel.examine.domain.soap.security.PolicySecurityConfig;
import com.branevel.examine.domain.soap.security.SecurityConfig;
import com.branevel.examine.domain.soap.security.SecurityConfigManager;
import com.branevel.examine.ui.utils.tree.TreeItem;
import com.vaadin.data.Container;
import com.vaadin.data.Item;
import com.vaadin.data.util.HierarchicalContainer;
import com.vaadin.terminal.Resource;

import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecurityConfigDataSource {

    public static final String CATEGORY_POLICY = I18nHelper.str("ws.security.policy");
    public static final String CATEGORY_NON_POLICY = I18nHelper.str("non.policy");

    /**
     * Package-visible; it is assigned only in initContainer and exposed through getContainer.
     */
    HierarchicalContainer container;

    /**
     * The first two icons mark the category nodes, and the last two mark the configuration leaves
     * under them.
     */
    public static final String ICON_POLICY_CFG = "/icons/policies-tab.png";
    public static final String ICON_NON_POLICY_CFG = "/icons/config.png";
    public static final String ICON_POLICY_ROW = "/icons/green.png";
    public static final String ICON_NON_POLICY_ROW = "/icons/square-small.png";

    /**
     * Shared by all instances and not added to any container; each instance adds its own
     * category nodes, so their ids belong to that instance's container only.
     */
    public static final TreeItem policyItem = new TreeItem(CATEGORY_POLICY, null, null, ICON_POLICY_CFG);
    public static final TreeItem nonPolicyItem = new TreeItem(CATEGORY_NON_POLICY, null, null, ICON_NON_POLICY_CFG);

    /**
     * Per-instance category nodes; addItem stores the container-generated id in each, and leaves
     * are attached under that id.
     */
    private final TreeItem policyCategory = new TreeItem(CATEGORY_POLICY, null, null, ICON_POLICY_CFG);
    private final TreeItem nonPolicyCategory = new TreeItem(CATEGORY_NON_POLICY, null, null, ICON_NON_POLICY_CFG);

    public static final Logger logger = LoggerFactory.getLogger(SecurityConfigDataSource.class);

    public SecurityConfigDataSource() {
        initContainer();
    }

    private void initContainer() {

        container = new HierarchicalContainer();

        // Property ids that addItem fills for every row; anything bound to this container must use
        // the same ids.
        container.addContainerProperty("prop.icon", Resource.class, null);
        container.addContainerProperty("prop.item", TreeItem.class, null);
        container.addContainerProperty("prop.name", String.class, null);

        setupContainerDefaults();
    }

    private void setupContainerDefaults(){
        // Clearing drops every configuration row; the categories are then added again and receive
        // fresh ids, which is why they cannot simply be kept across calls.
        container.removeAllItems();
        addItem(policyCategory, container, null, true);
        addItem(nonPolicyCategory, container, null, true);
    }

    public void deleteConfig(Long id) {
        SecurityConfigManager cfgMgr = getConfigMgr();
        // Does nothing when the id is null or getConfigMgr returns null; it only removes the
        // stored configuration, and the container row stays until populate runs again.
        if (cfgMgr != null && id != null) {
            cfgMgr.deleteById(id);
        }
    }

    public List<SoapScenario> getScenariosWithGlobalSecConfig(Long cfgId){
        SoapScenarioService scenarioSvc = ConfigUtil.get().getBean(SoapScenarioService.class);
        return scenarioSvc.getScenariosWithGlobalSecurityConfig(cfgId);
    }

    private SecurityConfigManager getConfigMgr() {
        return ConfigUtil.get().getBean(SecurityConfigManager.class);
    }

    public void populate(Collection<SecurityConfig> configs){

        setupContainerDefaults();

        // A null or empty collection leaves just the two empty categories.
        if (configs != null && !configs.isEmpty()){
            for (SecurityConfig config : configs) {
                addConfig(config);
            }
        }
    }

    public Object addConfig(SecurityConfig config){

        // Stays null for anything that is neither subtype, null included, and then nothing is
        // added.
        Object itemId = null;

        if (config instanceof NonPolicySecurityConfig){
            NonPolicySecurityConfig npCfg = (NonPolicySecurityConfig)config;
            itemId = addNonPolicyConfigTreeItem(npCfg);
        }else if (config instanceof PolicySecurityConfig) {
            PolicySecurityConfig pcfg = (PolicySecurityConfig) config;
            itemId = addPolicyConfigTreeItem(pcfg);
        }

        return itemId;
    }

    private Object addNonPolicyConfigTreeItem(NonPolicySecurityConfig npCfg) {
        TreeItem ti = new TreeItem(npCfg.getName(), null, npCfg.getId(), ICON_NON_POLICY_ROW);
        return addItem(ti, container, nonPolicyCategory, false);
    }

    private Object addPolicyConfigTreeItem(PolicySecurityConfig pCfg) {
        TreeItem ti = new TreeItem(pCfg.getName(), null, pCfg.getId(), ICON_POLICY_ROW);
        return addItem(ti, container, policyCategory, false);
    }


    private Object addItem(TreeItem node, Container.Hierarchical container, TreeItem parent, boolean containsChildren){

        String name = node.getName();
        // The no-argument addItem lets the container generate the id, which is copied into the
        // node so later children can name it as their parent.
        Object itemId = container.addItem();
        Item item = container.getItem(itemId);
        node.setId(itemId);

        // When the container yields no item, only a warning is logged and the generated id is
        // still returned.
        if (item != null){
            item.getItemProperty("prop.name").setValue(name);
            item.getItemProperty("prop.item").setValue(node);
            item.getItemProperty("prop.icon").setValue(node.getIconAsResource());

            if (parent != null){
                // The parent is linked through the id addItem earlier stored in the parent node,
                // so the category must already be in this container.
                container.setParent(itemId, parent.getId());
                node.setParent(parent);
            }

            // Categories allow children and configuration leaves do not, matching the flag passed
            // by each caller.
            container.setChildrenAllowed(itemId, containsChildren);
            logger.debug(I18nHelper.str("added.item.0.to.tree.as.id.1", name, itemId));
        }
        else{
            logger.warn(I18nHelper.str("could.not.add.item.0.with.id.1.to.container", name, itemId));
        }
        return itemId;
    }

    public HierarchicalContainer getContainer(){
        return container;
    }

}
