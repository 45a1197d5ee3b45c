/*
 * Chooses between a public key and a symmetric key type for an STS request and keeps the matching
 * key type config in keyTypeCfg. Changing the selector replaces keyTypeCfg with a new config of
 * the chosen type. The Options link opens a dialog whose panel depends on that config's class; on
 * OK the panel writes its settings into the same object. load takes the config's existing setting
 * or builds one from the current selection, and update hands keyTypeCfg back to the config.
 */
package com.branevel.examine.ui.tools.stsclient.main;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.security.keystore.UserKeyStore;
import com.branevel.examine.domain.soap.security.sts.client.KeyTypeConfig;
import com.branevel.examine.domain.soap.security.sts.client.PublicKeyTypeConfig;
import com.branevel.examine.domain.soap.security.sts.client.STSClientConfig;
import com.branevel.examine.domain.soap.security.sts.client.SymmetricKeyTypeConfig;
import com.branevel.examine.ui.projects.soap.scenario.security.asserts.events.KeyAliasSelectedEvent;
import com.branevel.examine.ui.security.keystore.SelectPublicKeyAliasDialog;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.OkCancelButtons;
import com.branevel.examine.ui.utils.dialogs.BaseDialog;
import com.vaadin.data.Property;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.NativeSelect;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("serial")
public class KeyTypeComponent extends HorizontalLayout {

    public final static String KEY_TYPE = I18nHelper.str("key.type");
    public final static String KEY_TYPE_OPTIONS = I18nHelper.str("key.type.options");
    public final static String BTN_OPTIONS = I18nHelper.str("options");

    private NativeSelect selKeyType;
    /**
     * The config that update stores. The dialog edits this same object in place, and a selector
     * change replaces it, which drops any options set before.
     */
    KeyTypeConfig keyTypeCfg;

    public final static Logger logger = LoggerFactory.getLogger(KeyTypeComponent.class); 

    private enum KeyType {
        PublicKey,
        SymmetricKey
    }

    public KeyTypeComponent() {

        initUI();
        alignComponents();
    }

    /**
     * Runs after initUI so it reaches the label, selector and link that initUI adds.
     */
    private void alignComponents() {
        Iterator<Component> iter = getComponentIterator();
        while (iter.hasNext()) {
            Component c = iter.next();
            setComponentAlignment(c, Alignment.MIDDLE_CENTER);
        }
    }

    /**
     * A config that already has a key type setting is used as is; otherwise one is built from the
     * current selection. The selector is set to match the loaded setting's type.
     */
    public void load(STSClientConfig cfg) {
        KeyTypeConfig loaded = cfg.getKeyTypeConfig();
        if (loaded instanceof PublicKeyTypeConfig) {
            selKeyType.select(KeyType.PublicKey);
        } else if (loaded instanceof SymmetricKeyTypeConfig) {
            selKeyType.select(KeyType.SymmetricKey);
        }
        // select runs before this assignment because a change of selection fires the listener,
        // which replaces keyTypeCfg with a new config; assigning afterwards keeps the loaded one.
        keyTypeCfg = loaded;
        // With no stored setting, a config is created for whichever type is selected, which is
        // SymmetricKey unless the user or an earlier load changed it.
        if (keyTypeCfg == null) {
            KeyType keyType = (KeyType)selKeyType.getValue();
            initKeyTypeConfig(keyType);
        }
    }

    /**
     * Creates a new config object for the given type and replaces the previous one without copying
     * its settings.
     */
    private void initKeyTypeConfig(KeyType keyType) {

        switch (keyType) {
        case PublicKey:
            keyTypeCfg = new PublicKeyTypeConfig();
            break;
        case SymmetricKey:
            keyTypeCfg = new SymmetricKeyTypeConfig();
            break;
        default:
            break;
        }
    }

    public void update(STSClientConfig cfg) {
        cfg.setKeyTypeConfig(keyTypeCfg);
    }

    private void initUI() {

        setSpacing(true);

        setMargin(true, false, false, false);

        addComponent( new Label(KEY_TYPE));

        selKeyType = new NativeSelect();
        selKeyType.setWidth("200px");
        // Null selection is not allowed, so once an item is selected getValue always yields a
        // KeyType.
        selKeyType.setNullSelectionAllowed(false);
        selKeyType.addListener(new Property.ValueChangeListener() {

            public void valueChange(Property.ValueChangeEvent event) {
                initKeyTypeConfig((KeyType)selKeyType.getValue());
            }
        });
        addComponent(selKeyType);

        populateKeyTypes();
        // This select fires the listener added above, so keyTypeCfg holds a SymmetricKeyTypeConfig
        // from construction on.
        selKeyType.select(KeyType.SymmetricKey);

        addComponent(new LinkButton(BTN_OPTIONS, new Button.ClickListener() {
            
            @Override
            public void buttonClick(Button.ClickEvent event) {
                showKeyOptionDialog();
            }
        }));
    }

    private void populateKeyTypes() {
        KeyType[] types = KeyType.values();
        for (KeyType type : types) {
            selKeyType.addItem(type);
        }
    }

    private void showKeyOptionDialog() {

        // The dialog gets the current config object, and on OK handleOk stores the same edited
        // object back.
        KeyOptionsDialog dlg = new KeyOptionsDialog(keyTypeCfg) {
          
            @Override
            protected void handleOk() {
                keyTypeCfg = this.getKeyTypeConfig();
            }
        };

        ExamineApp.get().getMainWindow().addWindow(dlg);
    }

    class KeyOptionsDialog extends BaseDialog {

        /**
         * The config being edited, which is the object passed to the constructor.
         */
        private KeyTypeConfig config;
        
        private AbstractOptionsComponent keyTypeOptsComp;
        
        KeyOptionsDialog(KeyTypeConfig keyTypeCfg) {
            super(KEY_TYPE_OPTIONS);
            
            this.config = keyTypeCfg;
            init();
        }

        private void init() {

            setWidth("450px");
            setHeight("225px");
            center();

            VerticalLayout vl = new VerticalLayout();
            vl.setSizeFull();
            vl.setSpacing(true);
            vl.setMargin(true);
            
            // The panel starts from the config's current values, so OK keeps what was set before.
            keyTypeOptsComp = getKeyTypeBasedOptionsComponent(config);
            vl.addComponent(keyTypeOptsComp);
            
            vl.addComponent(new OkCancelButtons() {

                @Override
                protected void ok() {
                    // Settings are written into config before handleOk, so the outer component
                    // stores the updated object; cancel skips both steps and leaves the config as
                    // it was.
                    KeyOptionsDialog.this.configKeyTypeOptions();
                    KeyOptionsDialog.this.handleOk();
                    KeyOptionsDialog.this.close();
                }

                @Override
                protected void cancel() {
                    KeyOptionsDialog.this.close();
                }
            });
            setContent(vl);
        }

        private void configKeyTypeOptions() {
            keyTypeOptsComp.updateConfig(config);
        }
        
        protected void handleOk() {
            // Override
        }
        
        KeyTypeConfig getKeyTypeConfig() {
            return config;
        }
        
        /**
         * Picks the panel by the config's class; any other class, including null, yields null.
         */
        private AbstractOptionsComponent getKeyTypeBasedOptionsComponent(KeyTypeConfig type) {

            AbstractOptionsComponent comp = null;
            if (type instanceof PublicKeyTypeConfig) {
                comp = new PublicKeyOptionsComponent((PublicKeyTypeConfig) type);
            } else if (type instanceof SymmetricKeyTypeConfig) {
                comp = new SymmetricKeyOptionsComponent((SymmetricKeyTypeConfig) type);
            }
            return comp;
        }
    }

    /**
     * Contract for an option panel: it shows values taken from a config and, through updateConfig,
     * writes them into a config of its own kind while ignoring any other kind.
     */
    abstract class AbstractOptionsComponent extends VerticalLayout {
        public abstract void updateConfig(KeyTypeConfig config);
    }
    
    class PublicKeyOptionsComponent extends AbstractOptionsComponent {

        public final String DESC = I18nHelper.str("specify.public.key.to.use");

        CheckBox cbAddUseKey;
        /**
         * alias and store hold the pending choice and reach the config only when updateConfig runs
         * on OK.
         */
        String alias;
        UserKeyStore store;
        private TextField tfAlias;
        
        PublicKeyOptionsComponent(PublicKeyTypeConfig config) {
            super();
            
            setSpacing(true);
            alias = config.getAlias();
            store = config.getKeyStore();
            
            // The box starts checked when the config already has an alias.
            cbAddUseKey = new CheckBox(DESC, alias != null);
            cbAddUseKey.setImmediate(true);
            cbAddUseKey.addListener(new Property.ValueChangeListener() {

                public void valueChange(Property.ValueChangeEvent event) {
                    // Checking the box opens the alias picker; unchecking clears the pending store
                    // and alias and the alias text shown.
                    if (Boolean.TRUE.equals(cbAddUseKey.getValue())) {
                        showKeyStoreAliasDialog();
                    } else {
                        store = null;
                        alias = null;
                        tfAlias.setValue("");
                    }
                }
            });
            addComponent(cbAddUseKey);
            
            tfAlias = new TextField(I18nHelper.str("selected.alias1"));
            // The alias field is display only and is filled by handleSelectKeyAlias.
            tfAlias.setEnabled(false);
            tfAlias.setWidth("150px");
            tfAlias.setValue(alias != null ? alias : "");
            addComponent(tfAlias);
        }

        @Override
        public void updateConfig(KeyTypeConfig config) {
            // Only a public key config is written; a config of any other kind is left unchanged.
            if (config instanceof PublicKeyTypeConfig) {
                PublicKeyTypeConfig pkCfg = (PublicKeyTypeConfig)config;
                // The log names the key store file, or the localized "null" text when no store has
                // been chosen.
                logger.debug(I18nHelper.str("updating.publickeytypeconfig.with.alias.and.store"), alias, store != null ? store.getKeyStoreFileName() : I18nHelper.str("null"));
                pkCfg.setAlias(alias);
                pkCfg.setKeyStore(store);
            }
        }

        private void showKeyStoreAliasDialog() {
            SelectPublicKeyAliasDialog dlg = new SelectPublicKeyAliasDialog() {
                @Override
                protected void doFireEvent(KeyAliasSelectedEvent evt) {
                    handleSelectKeyAlias(evt);
                }
            };
            ExamineApp.get().getMainWindow().addWindow(dlg);
        }
        
        /**
         * Called from the picker's event; it records the chosen store and alias and shows the
         * alias.
         */
        public void handleSelectKeyAlias(KeyAliasSelectedEvent evt) {
            store = evt.getUserKeyStore();
            alias = evt.getAlias();
            
            tfAlias.setValue(alias);
        }
    }
    
    class SymmetricKeyOptionsComponent extends AbstractOptionsComponent {

        public final String DESC = I18nHelper.str("specify.entropy");
        public final String KEY_SIZE = I18nHelper.str("key.size");
        /**
         * Key size used when the config has none and when the field's text is not a number.
         */
        public final int DEFAULT_KEY_SIZE = 256;
        
        CheckBox cbSpecifyEntropy;
        private TextField tfKeySize;
        
        SymmetricKeyOptionsComponent(SymmetricKeyTypeConfig config) {
            super();

            setSpacing(true);
            
            // The checkbox and the size field's enabled state both start from the config's entropy
            // flag.
            cbSpecifyEntropy = new CheckBox(DESC, config.isSpecifyEntropy());
            cbSpecifyEntropy.setImmediate(true);
            cbSpecifyEntropy.addListener(new Property.ValueChangeListener() {
                
                @Override
                public void valueChange(com.vaadin.data.Property.ValueChangeEvent event) {
                    // The size field can be edited only while entropy is specified.
                    tfKeySize.setEnabled(Boolean.TRUE.equals(cbSpecifyEntropy.getValue()));
                }
            });
            addComponent(cbSpecifyEntropy);

            tfKeySize = new TextField(KEY_SIZE);
            // A config whose size was never set (0) shows the default.
            tfKeySize.setValue(String.valueOf(config.getKeySize() > 0 ? config.getKeySize() : DEFAULT_KEY_SIZE));
            tfKeySize.setEnabled(config.isSpecifyEntropy());
            addComponent(tfKeySize);
        }

        @Override
        public void updateConfig(KeyTypeConfig config) {
            if (config instanceof SymmetricKeyTypeConfig) {
                SymmetricKeyTypeConfig symmCfg = (SymmetricKeyTypeConfig)config;
                symmCfg.setSpecifyEntropy(Boolean.TRUE.equals(cbSpecifyEntropy.getValue()));
                int size = DEFAULT_KEY_SIZE;
                try {
                    // Text that is not an integer, such as "abc" or "", falls back to 256, while
                    // "128" gives 128. The size is saved even when entropy is off.
                    size = Integer.parseInt((String)tfKeySize.getValue());
                } catch (NumberFormatException e) {
                    // Ignore
                }
                symmCfg.setKeySize(size);
            }
        }
    }
}
