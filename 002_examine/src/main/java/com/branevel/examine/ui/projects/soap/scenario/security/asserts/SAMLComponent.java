/*
 * Lets the user enter, edit and clear a SAML assertion as raw XML within a SOAP security setup.
 * The edit link opens an AssertionDialog preloaded with the current XML. Its overridden hooks
 * check the text with SAMLUtil and, on OK, copy it back into this component and into a shortened
 * preview label. configure loads the XML of an existing SAMLAssertion, and getAssertion writes the
 * current XML into that same object, or into a new one if none was configured. The scenario handed
 * in is ignored.
 */
package com.branevel.examine.ui.projects.soap.scenario.security.asserts;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.soap.security.SecurityAssertion;
import com.branevel.examine.domain.soap.security.assertions.SAMLAssertion;
import com.branevel.examine.domain.utils.SAMLUtil;
import com.branevel.examine.ui.tools.saml1.AssertionDialog;
import com.branevel.examine.ui.utils.LinkButton;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

import org.apache.commons.lang.StringUtils;

@SuppressWarnings("serial")
public class SAMLComponent extends VerticalLayout implements ISecurityComponent {

    public static final String        CAPTION      = I18nHelper.str("saml.assertion");

    private static final String       DESCRIPTION  = 
            I18nHelper.str("add.saml.assertion");

    public static final String ICON_EDIT = "/icons/edit.png";

    public static final String ICON_CLEAR = "/icons/clear.gif";

    public static final String LBL_EDIT = I18nHelper.str("edit");

    private static final String LBL_CLEAR = I18nHelper.str("clear");

    private Label lblXml;

    /**
     * XML text being edited; it is set by configure, by the dialog's OK and by the clear link, and
     * stays null until one of them runs.
     */
    private String assertionXml;

    /**
     * Assertion object returned by getAssertion; it is reused across calls so the caller keeps the
     * same instance, and it is created lazily if configure never received a SAMLAssertion.
     */
    private SAMLAssertion samlAssertion;

    public SAMLComponent() {
        initUI();
    }

    private void initUI() {
        setSpacing(true);
        setMargin(true);

        Label lblDesc = new Label(DESCRIPTION);
        lblDesc.setStyleName("security-assertion-description");
        addComponent(lblDesc);

        // Buttons
        addButtons();

        // Preview of the current XML, placed below the buttons and filled through
        // displayAssertionXml.
        lblXml = new Label();
        lblXml.setWidth("50%");
        lblXml.setHeight("50%");
        addComponent(lblXml);
    }

    private void addButtons() {
        HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);

        hl.addComponent(new LinkButton(LBL_EDIT, ICON_EDIT, new Button.ClickListener() {

            @Override
            public void buttonClick(Button.ClickEvent event) {
                showAssertionDialog();
            }
        }));

        hl.addComponent(new LinkButton(LBL_CLEAR, ICON_CLEAR, new Button.ClickListener() {

            @Override
            public void buttonClick(Button.ClickEvent event) {
                // Clearing resets only the text and its preview; samlAssertion is kept, so the
                // next getAssertion writes the emptied text into it.
                assertionXml = "";
                lblXml.setValue("");
            }
        }));
        addComponent(hl);
    }

    private void showAssertionDialog() {
        // Anonymous subclass wiring the dialog's hooks to this component: validation goes to
        // SAMLUtil, OK stores the text here, and the warning hook reports an invalid assertion.
        AssertionDialog dlg = new AssertionDialog() {

            @Override
            protected boolean isValidAssertion() {
                String assertion = getAssertion();
                return SAMLUtil.isValidAssertion(assertion);
            }

            @Override
            protected void handleOk() {
                // The SAMLComponent.this qualifier targets the outer field; the unqualified
                // getAssertion() resolves to the dialog's method, which returns the entered
                // String.
                SAMLComponent.this.assertionXml = getAssertion();
                displayAssertionXml(SAMLComponent.this.assertionXml);
                close();
            }

            @Override
            protected void invalidAssertion() {
                ExamineApp.get().showWarning(I18nHelper.str("invalid.saml.assertion"));
            }
        };

        // Opens the dialog on the XML currently held, so editing continues from it; on a first
        // open with nothing configured this is null.
        dlg.setAssertion(assertionXml);

        ExamineApp.get().getMainWindow().addWindow(dlg);
    }

    private void displayAssertionXml(String xml) {
        // Shows at most 500 characters: for example, an 800-character assertion is displayed as
        // its first 497 characters followed by "...".
        lblXml.setValue(StringUtils.abbreviate(xml, 500));
    }

    @Override
    public void configure(SecurityAssertion assertion) {
        // Any other assertion type is ignored and leaves the component's state unchanged.
        if (assertion instanceof SAMLAssertion) {
            samlAssertion = ((SAMLAssertion) assertion);
            assertionXml = samlAssertion.getSamlAssertion();
            displayAssertionXml(assertionXml);
        }
    }

    @Override
    public SecurityAssertion getAssertion() {
        if (samlAssertion == null) {
            samlAssertion = new SAMLAssertion(assertionXml);
        } else {
            samlAssertion.setAssertionXml(assertionXml);
        }
        return samlAssertion;
    }

    @Override
    public void setSoapScenario(SoapScenario scenario) {
        // Ignore
    }
}
