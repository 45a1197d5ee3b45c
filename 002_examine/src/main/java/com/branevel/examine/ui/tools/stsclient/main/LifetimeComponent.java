/*
 * Lets the user choose whether a lifetime is added to the request and set its time to live in
 * seconds. The checkbox enables the seconds field, and load and update copy both values between
 * the form and the config.
 */
package com.branevel.examine.ui.tools.stsclient.main;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.security.sts.client.STSClientConfig;
import com.vaadin.data.Property;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

@SuppressWarnings("serial")
public class LifetimeComponent extends VerticalLayout {

    public final static String ADD_LIFETIME = I18nHelper.str("add.lifetime");
    public final static String LIFETIME = I18nHelper.str("time.to.live.secs");
    
    CheckBox cbAddLifetime;
    TextField tfTtl;
    
    public LifetimeComponent() {
        super();
        
        setSpacing(true);
        setMargin(true, false, false, false);
        
        cbAddLifetime = new CheckBox(ADD_LIFETIME);
        cbAddLifetime.setImmediate(true);
        cbAddLifetime.addListener(new Property.ValueChangeListener() {
            
            @Override
            public void valueChange(com.vaadin.data.Property.ValueChangeEvent event) {
                tfTtl.setEnabled(Boolean.TRUE.equals(cbAddLifetime.getValue()));
            }
        });
        addComponent(cbAddLifetime);
        
        tfTtl = new TextField(LIFETIME);
        tfTtl.setWidth("125px");
        tfTtl.setEnabled(false);
        addComponent(tfTtl);
    }

    public void load(STSClientConfig cfg) {
        // The ttl is shown as text first; setting the checkbox afterwards fires its listener,
        // which sets the field's enabled state.
        tfTtl.setValue(cfg.getTokenTtl() + "");
        cbAddLifetime.setValue(Boolean.TRUE.equals(cfg.isAddLifetime()));
    }
    
    public void update(STSClientConfig cfg) {
        cfg.setAddLifetime(Boolean.TRUE.equals(cbAddLifetime.getValue()));
        
        // Non-numeric text, such as "" or "ten", stores STSClientConfig.DEFAULT_TTL, while "300"
        // stores 300. The ttl is stored even when the lifetime checkbox is off.
        int ttl = STSClientConfig.DEFAULT_TTL;
        try {
            ttl = Integer.parseInt((String)tfTtl.getValue());
        } catch (NumberFormatException e) {
            // Ignore
        }
        cfg.setTokenTtl(ttl);
    }
}
