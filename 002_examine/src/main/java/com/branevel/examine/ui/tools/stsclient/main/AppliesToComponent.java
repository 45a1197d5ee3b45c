/*
 * Lets the user choose whether an AppliesTo value is added and edit that value. The checkbox
 * enables the text field, and load and update copy both values between the form and the config.
 */
package com.branevel.examine.ui.tools.stsclient.main;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.security.sts.client.STSClientConfig;
import com.vaadin.data.Property;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

@SuppressWarnings("serial")
public class AppliesToComponent extends VerticalLayout {

    public final static String ADD_APPLIES_TO = I18nHelper.str("add.appliesto");
    public final static String APPLIES_TO = I18nHelper.str("applies.to");
    
    CheckBox cbAddAppliesTo;
    TextField tfAppliesTo;

    public AppliesToComponent() {
        super();
        
        setSpacing(true);
        setMargin(true, false, false, false);
        
        cbAddAppliesTo = new CheckBox(ADD_APPLIES_TO);
        cbAddAppliesTo.setImmediate(true);
        // The listener reads tfAppliesTo, which is assigned below; this works because the listener
        // runs only on later value changes, when the field exists.
        cbAddAppliesTo.addListener(new Property.ValueChangeListener() {
            
            @Override
            public void valueChange(com.vaadin.data.Property.ValueChangeEvent event) {
                tfAppliesTo.setEnabled(Boolean.TRUE.equals(cbAddAppliesTo.getValue()));
            }
        });
        addComponent(cbAddAppliesTo);
        
        tfAppliesTo = new TextField(APPLIES_TO);
        tfAppliesTo.setWidth("75%");
        tfAppliesTo.setEnabled(false);
        addComponent(tfAppliesTo);
    }
    
    public void load(STSClientConfig cfg) {
        tfAppliesTo.setValue(cfg.getAppliesTo() != null ? cfg.getAppliesTo() : "");
        // The checkbox is set after the text so that its value-change listener sets the field's
        // enabled state; Boolean.TRUE.equals turns anything but true into false.
        cbAddAppliesTo.setValue(Boolean.TRUE.equals(cfg.isAddAppliesTo()));
    }
    
    public void update(STSClientConfig cfg) {
        // The text is saved even when the checkbox is off, so it survives switching the checkbox
        // off and on again.
        cfg.setAppliesTo((String)tfAppliesTo.getValue());
        cfg.setAddAppliesTo(Boolean.TRUE.equals(cbAddAppliesTo.getValue()));
    }
}
