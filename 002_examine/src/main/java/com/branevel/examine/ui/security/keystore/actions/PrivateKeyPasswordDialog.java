/*
 * Modal dialog asking for a private key password, with one checkbox to use the keystore's password
 * instead and another to reveal the typed text. Callers add their own listener to getOkButton,
 * then read isUseStorePwd and getPrivatePassword. Cancel and the Escape key only close the dialog.
 * Escape works because the dialog registers itself as its own Action.Handler.
 */
package com.branevel.examine.ui.security.keystore.actions;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.utils.dialogs.BaseDialog;
import com.vaadin.data.Property;
import com.vaadin.event.Action;
import com.vaadin.event.ShortcutAction;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;

/**
 * This dialog prompts the user for a private key password (or the use of the store's password).
 *
 */
public class PrivateKeyPasswordDialog extends BaseDialog implements Action.Handler {
	private TextField tfPwd;
	private Button btnOk;
	private Button btnCancel;
	private Label label;
	/**
	 * Rebuilt on every getActions call. handleAction compares by identity against the latest
	 * instance.
	 */
	protected ShortcutAction escAction;
	
	private static final String DEFAULT_WIDTH = "400px";
	private static final String DEFAULT_HEIGHT = "170px";
	
	/**
	 * The layouts and the store-password checkbox are public, so callers can reach these rows
	 * directly.
	 */
	public final HorizontalLayout hlComponents = new HorizontalLayout();
    public final HorizontalLayout hlButtons = new HorizontalLayout();
    public final CheckBox cbStorePwd = new CheckBox(I18nHelper.str("use.store.password"));
    public static final String DLG_CAPTION = I18nHelper.str("private.key.password");
    
	public PrivateKeyPasswordDialog() {
		this(DLG_CAPTION);
	}
	
    public PrivateKeyPasswordDialog(String caption) {
        super(caption);
        this.setWidth(DEFAULT_WIDTH);
        this.setHeight(DEFAULT_HEIGHT);
        ((AbstractOrderedLayout) getContent()).setSpacing(true);
        
        // Label, value, and "use store password"
        hlComponents.setSpacing(true);
        hlComponents.setWidth("100%");
        label = new Label(I18nHelper.str("value"));
        hlComponents.addComponent(label);
        tfPwd = new TextField();
        tfPwd.setSecret(true);
        tfPwd.setWidth("100%");
        hlComponents.addComponent(tfPwd);
        
        // The password field is disabled while the store password is used
        cbStorePwd.setImmediate(true);
        // The checkbox is immediate, so this runs on each toggle. Disabling the field keeps its
        // text, and getPrivatePassword still returns it.
        cbStorePwd.addListener(new Property.ValueChangeListener() {
        	@Override
        	public void valueChange(Property.ValueChangeEvent event) {
        		if (isUseStorePwd()) {
        			tfPwd.setEnabled(false);
        		} else {
        			tfPwd.setEnabled(true);
        		}
        	}
        });
        
        hlComponents.addComponent(cbStorePwd);
        // Expand ratios of 0.2, 0.7 and 0.1 add up to 1 and split the row's spare width 2:7:1
        // among label, field and checkbox.
        hlComponents.setExpandRatio(label, 0.2f);
        hlComponents.setExpandRatio(tfPwd, 0.7f);
        hlComponents.setExpandRatio(cbStorePwd, 0.1f);
        addComponent(hlComponents);

        // Each click flips masking. The checkbox starts unchecked and the field starts secret, so
        // the two stay in step.
        CheckBox cbShowPwd = new CheckBox(I18nHelper.str("show.password1"), new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                tfPwd.setSecret(!tfPwd.isSecret());
            }
        });
        cbShowPwd.setImmediate(true);
        addComponent(cbShowPwd);
        
        hlButtons.setSpacing(true);
        btnOk = new Button(I18nHelper.str("ok"));
        btnOk.setWidth("75px");
        btnOk.addStyleName("primary");
        // Enter clicks OK. OK has no listener here and does nothing until a caller adds one.
        btnOk.setClickShortcut(ShortcutAction.KeyCode.ENTER);
        hlButtons.addComponent(btnOk);
        btnCancel = new Button(I18nHelper.str("cancel"), new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                closeDialog();
            }
        });
        btnCancel.setStyleName("link");
        hlButtons.addComponent(btnCancel);
        hlButtons.setComponentAlignment(btnCancel, Alignment.BOTTOM_CENTER);

        addComponent(hlButtons);
        
        // Makes getActions and handleAction below active, which provides the Escape shortcut.
        addActionHandler(this);
        
        center();
        setModal(true);
        
        // Focus is requested last, after every component is in the layout.
        tfPwd.focus();
    }
    
    public Label getLabel() {
        return this.label;
    }
    
    public Button getOkButton() {
        return this.btnOk;
    }
    
    public Button getCancelButton() {
        return this.btnCancel;
    }
    
    public TextField getTextField() {
        return this.tfPwd;
    }
    
    public void closeDialog() {
        close();
    }
    
    public boolean isUseStorePwd() {
    	// True when the keystore's own password should be used in place of the typed one.
    	return (Boolean)this.cbStorePwd.getValue();
    }
    
    public String getPrivatePassword() {
    	// Returns the field text whether or not the field is disabled. Callers check isUseStorePwd
    	// first.
    	return (String)this.tfPwd.getValue();
    }
    
    @Override
    public Action[] getActions(Object target, Object sender) {
        // Null modifiers mean Escape alone triggers the shortcut.
        escAction = new ShortcutAction(I18nHelper.str("esc"), ShortcutAction.KeyCode.ESCAPE, null);
        return new Action[] { escAction };
    }

    @Override
    public void handleAction(Action action, Object sender, Object target) {
        if (action == escAction) {
            closeDialog();
        }
    }
}
