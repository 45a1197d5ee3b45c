/*
 * Builds one editable SAML 1.1 action row: a namespace selector, a link that opens a modal dialog
 * for the action's content text, and a delete link. getAction reads the selector and the dialog's
 * last accepted text into a new Action. Deleting a row goes through the deleteAction hook, which
 * does nothing here, so the enclosing code must override it to remove the row.
 */
package com.branevel.examine.ui.tools.saml1;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.tools.saml11.Action;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.OkCancelButtons;
import com.branevel.examine.ui.utils.dialogs.BaseDialog;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.NativeSelect;
import com.vaadin.ui.TextArea;

import java.util.Arrays;

public class ActionComponent extends HorizontalLayout {
    public static final String ICON_DEL = "/icons/delete-small.gif";

    NativeSelect selActNS;
    /**
     * Created on the first Content click and reused after that, so the text typed earlier is still
     * there when the dialog is reopened.
     */
    ContentDialog contentDlg;
    String content;

    public ActionComponent() {
        initUI();
    }

    private void initUI() {
        setSpacing(true);

        addComponent(new Label(str("namespace")));

        selActNS = new NativeSelect("", Arrays.asList(Action.ActionNS.values()));
        // Null selection is disallowed and a default is selected, so the value read in getAction
        // is always an ActionNS.
        selActNS.setNullSelectionAllowed(false);
        selActNS.select(Action.ActionNS.rwedcneg);
        selActNS.setWidth("95%");
        addComponent(selActNS);

        addComponent(new LinkButton(str("content"), new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                if (contentDlg == null) {
                    contentDlg = new ContentDialog();
                }

                ExamineApp.get().getMainWindow().addWindow(contentDlg);
            }
        }));

        addComponent(new LinkButton("", ICON_DEL, new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                deleteAction();
            }
        }));

        // Aligns every child added above at the bottom centre, so the label, selector and links
        // line up.
        for (Component c : components) {
          setComponentAlignment(c, Alignment.BOTTOM_CENTER);
        }
    }

    /**
     * Hook for the delete link; a no-op here.
     */
    protected void deleteAction() { }

    public Action getAction() {
        Action action = new Action();
        // the content dialog exists only once the user has opened it
        action.setContents(contentDlg != null ? contentDlg.content : null);
        action.setNamespace((Action.ActionNS)selActNS.getValue());
        return action;
    }


    class ContentDialog extends BaseDialog {
        TextArea ta;
        /**
         * Set only when OK is pressed. Cancel keeps the previous value, and it stays null until
         * the first OK.
         */
        String content;

        ContentDialog() {
            super(str("action.content"));
            setWidth("450px");
            setHeight("320px");
            center();
            setModal(true);

            ta = new TextArea(str("content"), "");
            ta.setRows(12);
            ta.setColumns(30);
            addComponent(ta);

            addComponent(new OkCancelButtons() {
               @Override
               protected void ok() {
                 close();
                 // The dialog closes first, then the text is copied; the text area still holds its
                 // value after closing.
                 content = (String)ta.getValue();
               }

               @Override
               protected void cancel() {
                 close();
               }});
        }
    }

}
