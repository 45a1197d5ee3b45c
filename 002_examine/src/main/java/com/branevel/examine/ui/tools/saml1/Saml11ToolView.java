/*
 * Top-level SAML 1.1 assertion tool, with header fields for assertion ID, issuer and issue
 * instant, a signing-alias row, and a Saml11DetailsComponent holding the body tabs. Picking an
 * alias through SelectKeystoreAliasDialog puts the alias into the disabled text field and the
 * owning UserKeyStore into keyStore. It can also store a private-key password in keyPwd.
 * generateAssertion gathers these values plus the advice, conditions, subject and statements from
 * the tabs into an AssertionInfo. It then passes that object to AssertionGenerator and shows the
 * serialised XML in a dialog, and any exception is logged and reported in an ErrorDialog.
 */
package com.branevel.examine.ui.tools.saml1;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.security.keystore.KeyStoreInfo;
import com.branevel.examine.domain.security.keystore.UserKeyStore;
import com.branevel.examine.domain.tools.saml11.Advice;
import com.branevel.examine.domain.tools.saml11.AssertionGenerator;
import com.branevel.examine.domain.tools.saml11.AssertionInfo;
import com.branevel.examine.domain.tools.saml11.Conditions;
import com.branevel.examine.domain.tools.saml11.Statement;
import com.branevel.examine.domain.tools.saml11.Subject;
import com.branevel.examine.domain.utils.ExceptionUtil;
import com.branevel.examine.domain.utils.SAMLUtil;
import com.branevel.examine.ui.security.keystore.SelectKeystoreAliasDialog;
import com.branevel.examine.ui.security.keystore.actions.PrivateKeyPasswordDialog;
import com.branevel.examine.ui.tools.IToolView;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.dialogs.ErrorDialog;
import com.branevel.examine.ui.utils.tree.TreeItem;
import com.vaadin.data.Item;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.PopupDateField;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.opensaml.saml1.core.Assertion;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Saml11ToolView extends VerticalLayout implements IToolView {
    public static final Logger log = LoggerFactory.getLogger(Saml11ToolView.class);

    public static final String LBL_SIGN_ALIAS = I18nHelper.str("signing.alias");
    public static final String LBL_ASSERT_ID = I18nHelper.str("assertion.id");
    public static final String LBL_ISSUER_NAME = I18nHelper.str("issuer.name");
    public static final String LBL_ISSUE_INSTANT = I18nHelper.str("issue.instant");
    public static final String LBL_KS = I18nHelper.str("keystore1");
    public static final String LBL_GEN = I18nHelper.str("generate");
    public static final String LBL_TITLE = I18nHelper.str("h3.configure.saml.1.1.assertion.information.h3");
    public static final String LBL_CLEAR = I18nHelper.str("clear");

    private TextField tfID;
    private TextField tfIssuer;
    private PopupDateField dfIssueInstant;
    
    private Saml11DetailsComponent detailsComp;
    
    public static final String ICON_GEN = "/icons/execute.png";

    /**
     * The keystore that owns the chosen signing alias; it is null until an alias with a parent
     * keystore node is picked, and again after Clear.
     */
    UserKeyStore keyStore;
    private TextField tfSignAlias;
    /**
     * Set by the private-key password dialog; it is null when that dialog's use-store-password
     * option is chosen.
     */
    private String keyPwd;

    public Saml11ToolView() {
        initUI();
    }

    private void initUI() {
        setSpacing(true);
        // Arguments are top, right, bottom, left, so only the right and left sides get margins.
        setMargin(false, true, false, true);
        addComponent(new Label(LBL_TITLE, Label.CONTENT_XHTML));

        addComponent(new LinkButton(LBL_GEN, ICON_GEN,
                new Button.ClickListener() {

            @Override
            public void buttonClick(Button.ClickEvent event) {
                generateAssertion();
            }
        }));

        addSignAssertLink();

        FormLayout fl = new FormLayout();
        fl.setWidth("100%");
        fl.setHeight("150px");
        fl.setSpacing(true);
        fl.setMargin(true, false, true, false);

        tfID = new TextField(LBL_ASSERT_ID);
        tfID.setWidth("200px");
        fl.addComponent(tfID);

        tfIssuer = new TextField(LBL_ISSUER_NAME);
        tfIssuer.setWidth("200px");
        fl.addComponent(tfIssuer);

        dfIssueInstant = new PopupDateField(LBL_ISSUE_INSTANT);
        fl.addComponent(dfIssueInstant);

        addComponent(fl);

        detailsComp = new Saml11DetailsComponent();
        addComponent(detailsComp);
    }

    private void addSignAssertLink() {
        HorizontalLayout hlSignAlias = new HorizontalLayout();
        hlSignAlias.setSpacing(true);
        hlSignAlias.addComponent(new Label(LBL_SIGN_ALIAS));
        tfSignAlias = new TextField();
        // Disabled so the alias can only be changed by the keystore dialog or the Clear button.
        tfSignAlias.setEnabled(false);
        hlSignAlias.addComponent(tfSignAlias);

        LinkButton btnKs = new LinkButton(LBL_KS,
                new Button.ClickListener() {

            @Override
            public void buttonClick(Button.ClickEvent event) {
                showSelectKeystoreAliasDialog();
            }
        });
        hlSignAlias.addComponent(btnKs);

        LinkButton btnClear = new LinkButton(LBL_CLEAR,
                new Button.ClickListener() {

            @Override
            public void buttonClick(Button.ClickEvent event) {
                // Clearing empties the alias and drops the keystore, so the next generation
                // receives an empty alias and a null keystore.
                tfSignAlias.setValue("");
                keyStore = null;
            }
        });
        hlSignAlias.addComponent(btnClear);

        // Runs after all three children are in the row, so each of them is aligned middle-centre.
        Iterator<Component> iter = hlSignAlias.getComponentIterator();
        while (iter.hasNext()) {
            hlSignAlias.setComponentAlignment(iter.next(), Alignment.MIDDLE_CENTER);
        }
        addComponent(hlSignAlias);
    }

    private void showSelectKeystoreAliasDialog() {
        SelectKeystoreAliasDialog dlg = new SelectKeystoreAliasDialog() {

            @Override
            protected void selectPrivateKey() {
                // The password dialog is opened on top of the selection dialog before the base
                // selectPrivateKey runs; its OK listener records the password, or null for the
                // store password, and closes it.
                final PrivateKeyPasswordDialog dlg = new PrivateKeyPasswordDialog();
                dlg.getOkButton().addListener(new Button.ClickListener() {

                    @Override
                    public void buttonClick(Button.ClickEvent event) {
                        keyPwd = dlg.isUseStorePwd() ? null : dlg.getPrivatePassword();
                        dlg.closeDialog();
                    }
                });
                ExamineApp.get().getMainWindow().addWindow(dlg);
                super.selectPrivateKey();
            }

            @Override
            protected void handleOk() {
                // The selected node's "keystore.item" property holds its TreeItem; alias and
                // keystore are updated only when that is non-null, otherwise the earlier choice
                // stays.
                Object selectedItemId = ksTree.getValue();
                Item item = ksTree.getItem(selectedItemId);

                TreeItem treeItem = (TreeItem) item.getItemProperty("keystore.item").getValue();
                if (treeItem != null) {
                    String alias = (String) item.getItemProperty("keystore.item.name").getValue();
                    tfSignAlias.setValue(alias);

                    updateSignatureStore(treeItem);
                }
            }
        };
        ExamineApp.get().getMainWindow().addWindow(dlg);
    }

    private void updateSignatureStore(TreeItem aliasItem) {
        // An alias node's parent carries the KeyStoreInfo; with no parent, keyStore keeps its
        // previous value while the alias field already shows the new alias.
        TreeItem ksTreeItem = aliasItem.getParent();
        if (ksTreeItem != null) {
            KeyStoreInfo ksInfo = (KeyStoreInfo)ksTreeItem.getData();
            keyStore = ksInfo.getUserKeyStore();
        }
    }

    private void generateAssertion() {
        // All values are read at click time, and empty fields are passed through as they are, for
        // example a null issue instant.
        AssertionInfo info = new AssertionInfo();
        info.setIssuerName((String) tfIssuer.getValue());
        info.setId((String) tfID.getValue());
        info.setIssueInstant((Date) dfIssueInstant.getValue());

        // Each tab getter builds new objects from its current widgets, so generating twice does
        // not duplicate content.
        Advice advice = detailsComp.getAdviceComponent().getAdvice();
        info.setAdvice(advice);

        Conditions conditions = detailsComp.getConditionsComponent().getConditions();
        info.setConditions(conditions);

        Subject subject = detailsComp.getSubjectComponent().getSubject();
        info.setSubject(subject);

        List<Statement> stmts = detailsComp.getStatementsComponent().getStatements();
        info.getStatements().addAll(stmts);

        info.setSignAlias((String) tfSignAlias.getValue());
        info.setKeyStore(keyStore);
        info.setKeyPassword(keyPwd);

        // A null assertion or empty XML shows nothing; only an exception from generation or
        // serialisation reaches the error path.
        try {
            AssertionGenerator gen = new AssertionGenerator();
            Assertion assertion = gen.generateAssertion(info);
            if (assertion != null) {
                String xml = SAMLUtil.toString(assertion);
                if (StringUtils.isNotEmpty(xml)) {
                    // success...
                    displayAssertion(xml);
                }
            }
        } catch (Exception e) {
            // The message shown is the localised text, then "; ", then the root-cause message, and
            // the full stack trace is attached to the dialog.
            String err = I18nHelper.str("error.generating.saml.assertion");
            log.error(err, e);
            ErrorDialog dlg = new ErrorDialog(I18nHelper.str("saml.error"));
            dlg.setStackTraceDetails(e);
            dlg.setMessage(err + "; " + ExceptionUtil.getRootCauseMessage(e));
            ExamineApp.get().getMainWindow().addWindow(dlg);
        }
    }

    private void displayAssertion(String xml) {
        // A new display dialog is opened for each generated assertion.
        AssertionDisplayDialog dlg = new AssertionDisplayDialog(xml);
        ExamineApp.get().getMainWindow().addWindow(dlg);
    }
}
