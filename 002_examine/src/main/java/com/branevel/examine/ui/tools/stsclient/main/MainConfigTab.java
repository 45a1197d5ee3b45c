/*
 * Builds the main RST settings tab by stacking section components and moves an STSClientConfig
 * into and out of them. load hands the config to each section and fills the endpoint field. update
 * first validates the endpoint and then has each section write its values into the same config.
 * The sections share no state, and the config object passed in is the only link between them.
 */
package com.branevel.examine.ui.tools.stsclient.main;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.security.sts.client.STSClientConfig;
import com.branevel.examine.ui.common.InvalidConfigurationException;
import com.branevel.examine.ui.tools.stsclient.ISTSClientConfigurer;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

@SuppressWarnings("serial")
public class MainConfigTab extends VerticalLayout implements ISTSClientConfigurer {

    public final static String STS_ENDPOINT = I18nHelper.str("sts.endpoint");
    public final static String LBL_CAPTION = I18nHelper.str("ws.trust.request.security.token.rst.settings");
    public final static String MSG_STS_EP_MISSING = I18nHelper.str("sts.endpoint.must.be.a.valid.http.s.address");
    
    /**
     * Section components, created once in initUI and used by both load and update.
     */
    private SoapVersionOptions soapVer;
    private TrustVersionOptions trustVer;
    private TextField tfEp;
    private AppliesToComponent appliesToComponent;
    private TokenTypeComponent tokenTypeComponent;
    private LifetimeComponent lifetimeComponent;
    private OnBehalfOfComponent oboComp;
    private ActAsComponent actAsComp;
    private KeyTypeComponent keyTypeComponent;
    
    public MainConfigTab() {
        initUI();
    }

    private void initUI() {
        setSpacing(true);
        setMargin(true);
        
        Label lblCaption = new Label(LBL_CAPTION, Label.CONTENT_XHTML);
        lblCaption.addStyleName("sts-config-section");
        addComponent(lblCaption);
        
        addSoapVersion();

        addTrustVersion();
        
        addSTSEndpointField();

        appliesToComponent = new AppliesToComponent();
        addComponent(appliesToComponent);
        
        tokenTypeComponent = new TokenTypeComponent();
        addComponent(tokenTypeComponent);
        
        lifetimeComponent = new LifetimeComponent();
        addComponent(lifetimeComponent);
        
        keyTypeComponent = new KeyTypeComponent();
        addComponent(keyTypeComponent);

        oboComp = new OnBehalfOfComponent();
        addComponent(oboComp);
        
        actAsComp = new ActAsComponent();
        addComponent(actAsComp);
        
    }

    private void addSTSEndpointField() {
        tfEp = new TextField(STS_ENDPOINT);
        // Because the field is required, validate throws with MSG_STS_EP_MISSING as its message
        // when the field is empty.
        tfEp.setRequired(true);
        tfEp.setRequiredError(MSG_STS_EP_MISSING);
        tfEp.setWidth("75%");
        
        addComponent(tfEp);
    }

    private void addTrustVersion() {
        HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);
        // This row gets a bottom margin as well as a top margin, unlike the SOAP version row.
        hl.setMargin(true, false, true, false);
        
        trustVer = new TrustVersionOptions();
        hl.addComponent(trustVer);
        
        addComponent(hl);
    }

    private void addSoapVersion() {
        HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);
        hl.setMargin(true, false, false, false);
        
        soapVer = new SoapVersionOptions();
        hl.addComponent(soapVer);
        addComponent(hl);
    }

    /**
     * The endpoint field is filled from the config here; update writes it back.
     */
    @Override
    public void load(STSClientConfig config) {

        soapVer.load(config);
        trustVer.load(config);
        
        // A null endpoint is shown as an empty field.
        tfEp.setValue(config.getStsEndpoint() != null ? config.getStsEndpoint() : "");
        
        appliesToComponent.load(config);
        
        tokenTypeComponent.load(config);
        
        lifetimeComponent.load(config);
        
        // KeyTypeComponent.load keeps a stored key type setting or creates one for its selected
        // type, so a config without a setting gets one on the next update.
        keyTypeComponent.load(config);
        
        oboComp.load(config);
        
        actAsComp.load(config);
    }

    @Override
    public void update(STSClientConfig config) throws InvalidConfigurationException {
        // Make sure we're valid before proceeding
        try {
            // Validation runs before any write, so a failed update leaves the config unchanged.
            // Any exception from it becomes an InvalidConfigurationException that carries its
            // message and this tab.
            validate();
        } catch (Exception e) {
            throw new InvalidConfigurationException(e.getMessage(), this);
        }
        
        soapVer.update(config);
        trustVer.update(config);
        
        // The endpoint is stored as typed; tfEp has no validators added, so validate rejects only
        // an empty field.
        config.setStsEndpoint((String)tfEp.getValue());
        
        appliesToComponent.update(config);
        
        tokenTypeComponent.update(config);
        
        lifetimeComponent.update(config);

        // This stores the key type component's own config object, including any dialog edits made
        // since load.
        keyTypeComponent.update(config);
        
        oboComp.update(config);
        
        actAsComp.update(config);
    }

    private void validate() {
        tfEp.validate();
    }
}
