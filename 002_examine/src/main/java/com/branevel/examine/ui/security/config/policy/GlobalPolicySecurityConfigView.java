/*
 * Builds a form for choosing one of the current user's stored security policies and editing its
 * properties, and copies data between that form and a PolicySecurityConfig. The constructor lays
 * out a caption, a header, a title, a row holding the policy select and a refresh link, and then
 * the policy properties view. loadConfig fills the name field, selects the stored policy by its id
 * and lets the properties view display it. update checks that a policy is selected, looks it up by
 * id through PolicyManager, writes the name and policy into the config, and hands the rest to the
 * same properties view. Both the select and the properties view are created lazily and shared by
 * both directions.
 */
package com.branevel.examine.ui.security.config.policy;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.policy.PolicyData;
import com.branevel.examine.domain.policy.PolicyManager;
import com.branevel.examine.domain.soap.security.PolicySecurityConfig;
import com.branevel.examine.domain.soap.security.SecurityConfig;
import com.branevel.examine.ui.projects.soap.scenario.ScenarioUpdateException;
import com.branevel.examine.ui.projects.soap.scenario.security.policy.PolicyPropertiesConfigView;
import com.branevel.examine.ui.security.config.AbstractGlobalConfigView;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.data.Item;
import com.vaadin.terminal.UserError;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Select;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

public class GlobalPolicySecurityConfigView extends AbstractGlobalConfigView
{
    public static final String LBL_TITLE                = str("select.an.existing.ws.securitypolicy.file.and.specify.the.configuration.properties");
    public static final String ICON_REFRESH             = "/icons/refresh-small.gif";
    public static final String LBL_POLICY               = str("policy");
    public static final String LBL_REFRESH              = str("refresh");
    public static final String LBL_VIEW_CAPTION         = str("ws.securitypolicy.configuration");

    /**
     * The item ids are the values of PolicyData.getId, and update casts the selected id to Long,
     * so those ids must be Longs.
     */
    Select selPolicy;
    PolicyPropertiesConfigView localPropsView;
    
    /**
     * Container property that holds each policy's file name; it is also used as the item caption,
     * so the select shows file names while its value is the policy id.
     */
    private static final Object PROP_NAME = "prop.name";
    
    private final static Logger logger = LoggerFactory.getLogger(GlobalPolicySecurityConfigView.class);

    public GlobalPolicySecurityConfigView()
    {
        initUI();
    }

    private void initUI()
    {
        setSpacing(true);
        setMargin(true);

        addCaption();
        addHeader();
        addComponent(new Label(LBL_TITLE, Label.CONTENT_XHTML));
        
        addAvailablePoliciesComponent();

        // getLocalPropertiesConfig creates the view once, so update and loadConfig later work on
        // this same instance.
        addComponent(getLocalPropertiesConfig());
    }

    /**
     * Validates first, so nothing is written to config when no policy is selected. Any exception,
     * including the one from validateFields, is rethrown with its message, so the save reports it.
     */
    @Override
    public void update(SecurityConfig config)
    {
        try
        {
            validateFields();
            // validateFields has thrown already if nothing is selected, so itemId is non-null
            // here.
            Long itemId = (Long)selPolicy.getValue();
            PolicyManager policyMgr = ConfigUtil.get().getBean(PolicyManager.class);
            PolicyData policyData = policyMgr.getPolicy(itemId);
            logger.debug(str("got.policy.for.itemid"),policyData, itemId);
            PolicySecurityConfig policySecCfg = (PolicySecurityConfig)config;
            policySecCfg.setName((String) tfName.getValue());
            // This view always uses a stored policy file, never the policy embedded in the WSDL.
            policySecCfg.setUseWsdlPolicy(false);
            policySecCfg.setPolicyInfo(policyData);
            getLocalPropertiesConfig().updatePolicy(policySecCfg);
        }
        catch(Exception e)
        {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public void loadConfig(SecurityConfig config)
    {
        // A config of any other type is ignored, and the form keeps its current values.
        if (config instanceof PolicySecurityConfig)
        {
            secConfig = config;
            tfName.setValue(config.getName());
            PolicyData policyData = ((PolicySecurityConfig)config).getPolicyInfo();

            // Without policy info, only the name is shown; the selection and the properties view
            // are left as they were.
            if (policyData != null)
            {
                String name = policyData.getFileName();
                logger.debug(str("selecting.local.policy"), name);
                // Selection works only if loadPolicies added an item under this same id.
                selPolicy.select(policyData.getId());
                getLocalPropertiesConfig().displayPolicy((PolicySecurityConfig)config);
            }
        }
    }

    @Override
    public String getCaption()
    {
        return LBL_VIEW_CAPTION;
    }
    
    private void addAvailablePoliciesComponent()
    {
        HorizontalLayout hlPol = new HorizontalLayout();
        hlPol.setSpacing(true);
        hlPol.addComponent(new Label(LBL_POLICY));
        hlPol.addComponent(getPoliciesCombo());
        LinkButton btnRefresh = new LinkButton(LBL_REFRESH, ResourceUtils.getIcon(ICON_REFRESH), new Button.ClickListener()
        {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                // Rebuilds the item list from PolicyManager, so policies added since the view was
                // opened appear.
                loadPolicies();
            }
        });
        hlPol.addComponent(btnRefresh);
        hlPol.setComponentAlignment(btnRefresh, Alignment.MIDDLE_CENTER);
        addComponent(hlPol);
        // Aligns every child of the row, the label and the select included, to the vertical
        // middle.
        alignComponents(hlPol);
    }

    private void alignComponents(HorizontalLayout hlPol)
    {
        Iterator<Component> it = hlPol.getComponentIterator();

        while(it.hasNext())
        {
            Component next = it.next();
            hlPol.setComponentAlignment(next, Alignment.MIDDLE_CENTER);
        }
    }

    private Select getPoliciesCombo()
    {
        // The list is loaded once, when the select is first created; after that, only the refresh
        // link reloads it.
        if (selPolicy == null)
        {
            selPolicy = new Select();
            selPolicy.setWidth("200px");
            selPolicy.addContainerProperty(PROP_NAME,String.class,"");
            selPolicy.setItemCaptionPropertyId(PROP_NAME);
            loadPolicies();
        }

        return selPolicy;
    }
    
    private void loadPolicies()
    {
        // Clearing first is needed because Vaadin's addItem returns null for an id that already
        // exists, which would make the caption assignment below fail on a refresh.
        selPolicy.removeAllItems();

        PolicyManager policyMgr = ConfigUtil.get().getBean(PolicyManager.class);
        // Only the policies returned for the current user are offered.
        List<PolicyData> policies = policyMgr.getAllPolicies(ExamineApp.currentUser());

        // A null or empty result leaves the select empty, so a later update fails validation.
        if (policies != null && !policies.isEmpty())
        {
            for(PolicyData policy:policies)
            {
                Item item = selPolicy.addItem(policy.getId());
                item.getItemProperty(PROP_NAME).setValue(policy.getFileName());
            }
        }
    }
    
    private PolicyPropertiesConfigView getLocalPropertiesConfig()
    {
        if (localPropsView == null)
            localPropsView = new PolicyPropertiesConfigView();

        return localPropsView;
    }

    /**
     * On a missing selection, marks the select with an error message and throws; on success it
     * clears any earlier marker.
     */
    private void validateFields()
    {
        Object id = selPolicy.getValue();

        if (id == null)
        {
            selPolicy.setComponentError(new UserError(str("please.select.an.existing.security.policy")));
            throw new ScenarioUpdateException("No security policy selected!");
        }
        else
            selPolicy.setComponentError(null);
    }
}
