/*
 * Shows a captioned XML editor row with two links. One link opens a dialog that builds a username
 * requestor token from a principal name and puts it in the editor. The other link empties the
 * editor. The constructor builds the row through initUI; subclasses supply the editor caption and
 * read or write the editor's text. The dialog returns its result through the displayToken hook,
 * which handleOptions overrides to write into the shared editor field.
 */
package com.branevel.examine.ui.tools.stsclient.main;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.security.sts.client.STSClientConfig;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.OkCancelButtons;
import com.branevel.examine.ui.utils.dialogs.BaseDialog;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.codemirror.CodeMirror;
import org.vaadin.codemirror.client.ui.CodeStyle;

@SuppressWarnings("serial")
public abstract class AbstractXmlContainerComponent extends HorizontalLayout {

    public final static String OPTIONS = I18nHelper.str("options");
    public final static String CLEAR = I18nHelper.str("clear");
    public final static String CAPTION = I18nHelper.str("xml");
    public final static Logger logger = LoggerFactory.getLogger(AbstractXmlContainerComponent.class);

    /**
     * Editor shared by both links, the dialog callback and subclasses; initUI creates it, so it is
     * null until the constructor has run.
     */
    CodeMirror tfXml;

    class OptionsDialog extends BaseDialog {

        /**
         * Hook that receives the generated token XML just before the dialog closes; the base
         * version does nothing.
         */
        protected void displayToken(String tokenXml) {
            //Override
        }
        
        OptionsDialog() {
            super(getTextAreaCaption());
            
            setWidth("350px");
            setHeight("200px");
            center();

            VerticalLayout vl = new VerticalLayout();
            vl.setSpacing(true);
            vl.setMargin(true);

            vl.addComponent(new Label(I18nHelper.str("add.an.usernametoken.requestor.token.element")));

            final TextField tfName = new TextField(I18nHelper.str("principal.user.name"));
            tfName.setWidth("80%");
            vl.addComponent(tfName);
            tfName.focus();
            
            vl.addComponent(new OkCancelButtons() {
                
                @Override
                protected void ok() {
                    String name = (String) tfName.getValue();
                        String tokenXml = STSClientConfig.generateUsernameRequestorToken(name);
                        
                        OptionsDialog.this.displayToken(tokenXml);
                        OptionsDialog.this.close();
                }

                @Override
                protected void cancel() {
                    // Cancel closes without calling displayToken, so the editor keeps its current
                    // text.
                    OptionsDialog.this.close();
                }
            });
            setContent(vl);
        }
    }

    protected AbstractXmlContainerComponent() {

        setSpacing(true);
        
        // initUI runs from this constructor and calls getTextAreaCaption, so an override must not
        // depend on subclass instance fields, which are not yet set here; ActAsComponent returns a
        // static constant.
        initUI();
    }

    protected void initUI() {

        setMargin(true, false, false, false);

        tfXml = new CodeMirror(getTextAreaCaption(), CodeStyle.XML);
        tfXml.setWidth("500px");
        tfXml.setHeight("100px");
        addComponent(tfXml);
        
        addComponent(new LinkButton(OPTIONS, new Button.ClickListener() {

            @Override
            public void buttonClick(Button.ClickEvent event) {
                handleOptions();
            }
        }));

        addComponent(new LinkButton(CLEAR, new Button.ClickListener() {

            @Override
            public void buttonClick(Button.ClickEvent event) {
                // An empty string is what subclasses read as no XML; ActAsComponent.update then
                // removes its element.
                tfXml.setValue("");
            }
        }));
    }

    protected void handleOptions() {
        OptionsDialog dlg = new OptionsDialog() {
            @Override
            protected void displayToken(String tokenXml) {
                tfXml.setValue(tokenXml);
            }
        };
        
        ExamineApp.get().getMainWindow().addWindow(dlg);

    }


    protected abstract String getTextAreaCaption();
}
