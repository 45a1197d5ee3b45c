package com.branevel.examine.ui.tools;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.tools.json.JsonXmlToolView;
import com.branevel.examine.ui.tools.saml1.Saml11ToolView;
import com.branevel.examine.ui.tools.stsclient.STSClientToolView;
import com.branevel.examine.ui.tools.xpath.XPathToolView;
import com.branevel.examine.ui.tools.xsd.validator.SchemaValidatorToolView;
import com.branevel.examine.ui.tools.xsd.xmlgen.XmlGenToolView;
import com.branevel.examine.ui.tools.xslt.XsltToolView;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.terminal.Resource;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.VerticalLayout;

/**
 * Groups all tool views (XML Tools, SAML Tool, STS Client Tool, etc)
 */
@SuppressWarnings ("serial")
public class ToolsView extends VerticalLayout {
    
    // Classpath-relative icon paths, resolved to Vaadin resources through getIcon and
    // ResourceUtils.getIcon when the tabs are added.
    public static final String ICON_XSD_VALIDATOR = "/icons/doc-ok.png";
    public static final String ICON_XPATH = "/icons/xpath2.gif";
    public static final String ICON_XSLT = "/icons/convert.png";
    public static final String ICON_XSD2XML = "/icons/xmlgen.png";
    public static final String ICON_JSON_XML = "/icons/json.png";
    public static final String ICON_SAML = "/icons/saml.png";
    public static final String ICON_STS_CLIENT = "/icons/sts-client.png";
    
    
    /** For I18n */
    public static final String TAB_XSD_VALIDATOR = I18nHelper.str("xml.schema.validator");
    // Like TAB_XSD_VALIDATOR, these captions are static, so I18nHelper resolves them once when the
    // class is initialised rather than once per ToolsView instance.
    public static final String TAB_XPATH = I18nHelper.str("xpath.evaluator");
    public static final String TAB_XSLT = I18nHelper.str("xsl.transform");
    public static final String TAB_XSD2XML = I18nHelper.str("xsd.xml");
    public static final String TAB_JSON_XML = I18nHelper.str("json.xml");
    public static final String TAB_SAML = I18nHelper.str("saml");
    public static final String TAB_STS_CLIENT = I18nHelper.str("sts.client");
    
    /** Lazily instantiated tools */
    private IToolView schemaValidatorTool;
    // Each field stays null until its getter runs, and from then on it holds the single instance
    // that the tab sheet shows.
    private IToolView xpathEvaluatorTool;
    private IToolView xsltTool;
    private IToolView xsdToXmlTool;
    private IToolView jsonXmlTool;
    private IToolView samlView;
    private IToolView stsClientTool;
    
    // The listener matches these labels by reference (==), so the tab must contain the same
    // instance that is compared here, not just a label with the same text.
    Label lblXsdValidator = new Label(I18nHelper.str("schema.validator"));
    Label lblXPathEvaluator = new Label(I18nHelper.str("xpath2"));
    Label lblXslt = new Label(I18nHelper.str("xslt"));
    Label lblXsd2Xml = new Label(I18nHelper.str("xsd.xml"));
    Label lblJsonXml = new Label(I18nHelper.str("json.xml"));
    Label lblSaml = new Label(I18nHelper.str("saml"));
    Label lblStsClient = new Label(I18nHelper.str("sts.client"));
    
    TabSheet tabs;
    
    /**
     * Constructor
     */
    public ToolsView() {
        initUI();
    }

    private void initUI() {
        setSpacing(true);
        setMargin(true, false, false, false);
        setSizeFull();
        tabs = new TabSheet();
        tabs.setSizeFull();
        tabs.setStyleName("bar");
        // The first tab gets the real tool straight away because it is the one shown on open, so
        // it never passes through the label swap.
        tabs.addTab(getSchemaValidatorTool(), TAB_XSD_VALIDATOR, getIcon(ICON_XSD_VALIDATOR));
        tabs.addTab(lblXPathEvaluator, TAB_XPATH, getIcon(ICON_XPATH));
        tabs.addTab(lblXslt, TAB_XSLT, getIcon(ICON_XSLT));
        tabs.addTab(lblXsd2Xml, TAB_XSD2XML, getIcon(ICON_XSD2XML));
        tabs.addTab(lblJsonXml, TAB_JSON_XML, getIcon(ICON_JSON_XML));
        tabs.addTab(lblSaml, TAB_SAML, getIcon(ICON_SAML));
        tabs.addTab(lblStsClient, TAB_STS_CLIENT, getIcon(ICON_STS_CLIENT));
        
        // This fires on every tab change. After a label has been replaced, the selected component
        // is the tool itself, so no branch matches and nothing is rebuilt.
        tabs.addListener(new TabSheet.SelectedTabChangeListener() {
            @Override
            public void selectedTabChange(TabSheet.SelectedTabChangeEvent event) {
                Component selectedTab = tabs.getSelectedTab();
                if (selectedTab == lblXsdValidator) {
                    // replaceComponent puts the tool in the label's place in the tab sheet, so the
                    // tab keeps its position.
                    tabs.replaceComponent(selectedTab, getSchemaValidatorTool());
                } else if (selectedTab == lblXPathEvaluator) {
                    tabs.replaceComponent(selectedTab, getXPathEvaluatorComponent());
                } else if (selectedTab == lblXslt) {
                    tabs.replaceComponent(selectedTab, getXsltTool());
                } else if (selectedTab == lblXsd2Xml) {
                    tabs.replaceComponent(selectedTab, getXsdToXmlTool());
                } else if (selectedTab == lblJsonXml) {
                    tabs.replaceComponent(selectedTab, getJsonXmlTool());
                } else if (selectedTab == lblSaml) {
                    tabs.replaceComponent(selectedTab, getSamlTool());
                } else if (selectedTab == lblStsClient) {
                    tabs.replaceComponent(selectedTab, getStsClientTool());
                }
            }
        });
        // Uses the same cached instance that was added above; a new instance would not be found in
        // the tab sheet.
        tabs.setSelectedTab(getSchemaValidatorTool());
        addComponent(tabs);
    }

    private Resource getIcon(String icon) {
        return ResourceUtils.getIcon(icon);
    }
    
    // This getter and the ones below share one pattern: create on first call, then return the
    // cached field. They are not synchronized, which relies on Vaadin handling a session's UI
    // events one at a time.
    public IToolView getSchemaValidatorTool() {
        if (schemaValidatorTool == null) {
            schemaValidatorTool = new SchemaValidatorToolView();
        }
        return schemaValidatorTool;
    }
    
    public IToolView getXPathEvaluatorComponent() {
        if (xpathEvaluatorTool == null) {
            xpathEvaluatorTool = new XPathToolView();
        }
        return xpathEvaluatorTool;
    }
    
    public IToolView getXsltTool() {
        if (xsltTool == null) {
            xsltTool = new XsltToolView();
        }
        return xsltTool;
    }
    
    public IToolView getXsdToXmlTool() {
        if (xsdToXmlTool == null) {
            xsdToXmlTool = new XmlGenToolView();
        }
        return xsdToXmlTool;
    }
    
    public IToolView getJsonXmlTool() {
        if (jsonXmlTool == null) {
            jsonXmlTool = new JsonXmlToolView();
        }
        return jsonXmlTool;
    }
    
    public IToolView getSamlTool() {
        if (samlView == null) {
            samlView = new Saml11ToolView();
        }
        return samlView;
    }
    
    public IToolView getStsClientTool() {
        if (stsClientTool == null) {
            stsClientTool = new STSClientToolView();
        }
        return stsClientTool;
    }
    
}
