/*
 * Shows and holds the key info of a subject confirmation. Edit opens a SelectPublicKeyAliasDialog
 * but gets nothing back from it directly. The chosen alias arrives as a KeyAliasSelectedEvent
 * through the application event router, which this component subscribes to in its constructor, and
 * handleKeyAliasSelected then builds keyInfo. Remove clears keyInfo and the field.
 */
package com.branevel.examine.ui.tools.saml1;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.tools.saml11.SubjectConfirmKeyInfo;
import com.branevel.examine.ui.projects.soap.scenario.security.asserts.events.KeyAliasSelectedEvent;
import com.branevel.examine.ui.security.keystore.SelectPublicKeyAliasDialog;
import com.branevel.examine.ui.utils.LinkButton;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;

public class SubjectConfirmKeyInfoComponent extends HorizontalLayout {

    private TextField tfKeyInfo;
    /**
     * Null until an alias event arrives or after remove; getKeyInfo returns it as it is.
     */
    SubjectConfirmKeyInfo keyInfo;

    public SubjectConfirmKeyInfoComponent() {

        initUI();
        // The subscription is how handleKeyAliasSelected gets called, so editKeyInfo relies on it
        // to receive the chosen alias.
        ExamineApp.get().getEventRouter().addSubscriber(this);
    }

    private void initUI() {

        setSpacing(true);
        Label lbl = new Label(I18nHelper.str("key.info"));
        lbl.setWidth("120px");
        addComponent(lbl);

        tfKeyInfo = new TextField();
        tfKeyInfo.setWidth("90%");
        tfKeyInfo.setEnabled(false);
        addComponent(tfKeyInfo);

        addComponent(new LinkButton(I18nHelper.str("edit"), new Button.ClickListener() {

            @Override
            public void buttonClick(Button.ClickEvent event) {
                editKeyInfo();
            }
        }));

        addComponent(new LinkButton(I18nHelper.str("remove"), new Button.ClickListener() {

            @Override
            public void buttonClick(Button.ClickEvent event) {
                removeKeyInfo();
            }
        }));
    }

    public SubjectConfirmKeyInfo getKeyInfo() {
        return keyInfo;
    }

    @EventSubscriber(KeyAliasSelectedEvent.class)
    public void handleKeyAliasSelected(KeyAliasSelectedEvent evt) {

        // A new object each time, so a second selection replaces the first rather than editing it.
        keyInfo = new SubjectConfirmKeyInfo();

        keyInfo.setUserKeyStore(evt.getUserKeyStore());
        keyInfo.setPublicKeyAlias(evt.getAlias());
        // The message key takes the alias as its argument, and the result is shown in the disabled
        // field.
        tfKeyInfo.setValue(I18nHelper.str("selected.0", evt.getAlias()));        
    }
    
    private void removeKeyInfo() {
        
        keyInfo = null;
        tfKeyInfo.setValue("");
    }

    private void editKeyInfo() {

        SelectPublicKeyAliasDialog dlg = new SelectPublicKeyAliasDialog();
        ExamineApp.get().getMainWindow().addWindow(dlg);
    }
}
