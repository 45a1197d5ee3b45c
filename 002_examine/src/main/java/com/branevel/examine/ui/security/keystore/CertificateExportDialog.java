/*
 * Modal dialog in which the user picks DER or PEM as the export format for a certificate. The
 * Download button gets no listener here: callers fetch it with getBtnOk, attach their own handler
 * and read the choice through getCertificateFormat. Enter triggers Download. Both the Cancel link
 * and Escape close the dialog.
 */
package com.branevel.examine.ui.security.keystore;

import com.branevel.examine.ui.utils.dialogs.BaseDialog;
import com.vaadin.event.Action;
import com.vaadin.event.ShortcutAction;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.OptionGroup;

import java.util.Collection;
import java.util.HashSet;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

@SuppressWarnings("SuppressionAnnotation")
public class CertificateExportDialog extends BaseDialog implements Action.Handler
{
    private Label lblTitle;
    private static final String DEFAULT_WIDTH = "450px";
    private static final String DEFAULT_HEIGHT = "250px";
    public static final String DEFAULT_CAPTION = str("export.x.509.certificate");
    public static final String TITLE = str("export.x509.cert");

    /**
     * getActions creates a new action on each call, and handleAction compares against the most
     * recent one by reference.
     */
    private ShortcutAction escAction;
    private Button btnOk;
    private Button btnCancel;
    private OptionGroup optCertType;
    public final static String TYPE_PEM = str("pem");
    public final static String TYPE_DER = str("der");

    public CertificateExportDialog()
    {
        super(DEFAULT_CAPTION);

        setWidth(DEFAULT_WIDTH);
        setHeight(DEFAULT_HEIGHT);

        ((AbstractOrderedLayout)getContent()).setSpacing(true);

        lblTitle = new Label(TITLE);
        addComponent(lblTitle);
        addComponent(getCertTypeComponent());
        addComponent(getButtons());
        // Registers this dialog as the window's action handler, which makes the Escape shortcut
        // from getActions active.
        getWindow().addActionHandler(this);

        center();

        setModal(true);
    }

    private Component getButtons()
    {
        HorizontalLayout hlBtns = new HorizontalLayout();
        hlBtns.setSpacing(true);
        btnOk = new Button(str("download"));
        btnOk.setWidth("75px");
        btnOk.addStyleName("primary");
        // Enter clicks Download, whatever listener the caller has attached.
        btnOk.setClickShortcut(ShortcutAction.KeyCode.ENTER);
        hlBtns.addComponent(btnOk);

        btnCancel = new Button(str("cancel"));
        btnCancel.setStyleName("link");
        btnCancel.addListener(new Button.ClickListener() {
            public void buttonClick(Button.ClickEvent event) {
                closeWindow();
            }
        });
        hlBtns.addComponent(btnCancel);
        hlBtns.setComponentAlignment(btnCancel,Alignment.BOTTOM_CENTER);

        return hlBtns;
    }

    private Component getCertTypeComponent()
    {
        HorizontalLayout hlCertType = new HorizontalLayout();
        hlCertType.setSpacing(true);
        // A HashSet keeps no insertion order, so the order in which the two options appear is not
        // fixed by these add calls.
        Collection<String> types = new HashSet<String>();
        types.add(TYPE_DER);
        types.add(TYPE_PEM);
        optCertType = new OptionGroup(str("certificate.format"), types);
        hlCertType.addComponent(optCertType);
        // DER starts selected, so getCertificateFormat has a value even if the user changes
        // nothing.
        optCertType.select(TYPE_DER);
        return hlCertType;
    }

    public Label getTitleLabel()
    {
        return lblTitle;
    }


    public Action[] getActions(Object target, Object sender)
    {
        // A new action is created on each call; handleAction matches only this latest instance.
        escAction = new ShortcutAction(str("esc"), ShortcutAction.KeyCode.ESCAPE, null);
        return new Action[] {escAction};
    }

    public void handleAction(Action action, Object sender, Object target)
    {
        if (action == escAction)
            closeWindow();
    }

    public void closeWindow()
    {
        close();
    }

    public Button getBtnOk()
    {
        return btnOk;
    }

    public Button getBtnCancel()
    {
        return btnCancel;
    }

    public String getCertificateFormat()
    {
        // Returns one of the localized TYPE_DER or TYPE_PEM strings, so callers must compare
        // against those constants.
        return (String)optCertType.getValue();
    }
}
