/*
 * Provides a dialog with a text area for entering one XML element. OK parses the text first and
 * only then calls the handleOk hook. Parse failure shows an error and leaves the dialog open.
 * Cancel closes it through handleCancel.
 */
package com.branevel.examine.ui.tools.saml1;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.utils.xml.XmlUtils;
import com.branevel.examine.ui.utils.OkCancelButtons;
import com.branevel.examine.ui.utils.dialogs.BaseDialog;
import com.vaadin.ui.TextArea;
import com.vaadin.ui.VerticalLayout;

public class AdviceAnyElementDialog extends BaseDialog {

    private static final String CAPTION = str("add.valid.xml.element");

    private TextArea tfXml;

    public AdviceAnyElementDialog() {
        super(CAPTION);

        setWidth("550px");
        setHeight("470px");
        center();

        VerticalLayout vlMain = new VerticalLayout();
        vlMain.setMargin(true);
        vlMain.setSpacing(true);

        tfXml = new TextArea(str("xml.element"));
        tfXml.setImmediate(true);
        tfXml.setRows(20);
        tfXml.setColumns(40);
        tfXml.setWordwrap(true);
        vlMain.addComponent(tfXml);


        OkCancelButtons btnOkCancel = new OkCancelButtons() {
            @Override
            protected void ok() {
                // Only text that parsed reaches handleOk. Otherwise the error is shown and the
                // user can keep editing.
                if (isValidXml()) {
                    handleOk();
                } else {
                    ExamineApp.get().showError(str("xml.parse.error"));
                }
            }

            @Override
            protected void cancel() {
                handleCancel();
            }
        };

        vlMain.addComponent(btnOkCancel);

        setContent(vlMain);
    }

    protected void handleCancel() {
        close();
    }

    /**
     * Empty and does not close the dialog, so an override must call close itself, as the callers
     * shown here do.
     */
    protected void handleOk() {
    }

    protected boolean isValidXml() {
        // The text counts as valid when XmlUtils returns a document for it.
        return XmlUtils.getDom4JDocument(getXml()) != null;
    }

    /**
     * Replaces the text area's content.
     */
    public void setXml(String assertion) {
        tfXml.setValue(assertion);
    }

    public String getXml() {
        return (String) tfXml.getValue();
    }

}
