/*
 * Shows one keystore entry: a title, a row of delete and export links, a grid with alias, type and
 * creation date, and then the certificate's own fields through CertInfoComponent. The links do not
 * act on the entry themselves. Each one wraps a new action in an ExecuteActionEvent and fires it
 * through the event router, so whichever code handles that event decides which entry is affected.
 * A null entry leaves the layout empty.
 */
package com.branevel.examine.ui.security.keystore;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.security.keystore.EntryInfo;
import com.branevel.examine.ui.security.keystore.actions.DeleteKeyStoreEntryAction;
import com.branevel.examine.ui.security.keystore.actions.ExportCertAction;
import com.branevel.examine.ui.security.keystore.events.ExecuteActionEvent;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.tree.ActionExecutor;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

public class CertEntryDetailView extends VerticalLayout
{
    public static final String TITLE_STYLE_NAME = "certentry-details-title-label";
    public static final String LINKS_STYLE_NAME = "certentry-details-links";
    public static final String ICON_DELETE      = "/icons/delete.gif";
    public static final String ICON_CERT_EXPORT = "/icons/export.gif";
    private final static Logger logger          = LoggerFactory.getLogger(CertEntryDetailView.class);

    public CertEntryDetailView(EntryInfo entryInfo)
    {
        // A null entry produces an empty layout, without spacing or margin.
        if (entryInfo != null)
        {
            setSpacing(true);
            setMargin(true);

            Label lblEntryDetails = new Label(str("certificate.entry.details"));
            lblEntryDetails.setStyleName(TITLE_STYLE_NAME);
            addComponent(lblEntryDetails);

            // Links are added before the details so they appear above them.
            buildLinks(entryInfo);

            buildDetails(entryInfo);
        }
    }

    private void buildDetails(EntryInfo entryInfo)
    {
        String name = entryInfo.getAlias();
        String type = entryInfo.getType().toString();
        Date createdDate = entryInfo.getCreatedDate();

        // Labels fill the grid left to right, so each row holds a caption and its value; the third
        // pair goes past the two declared rows, and the grid extends itself.
        GridLayout grid = new GridLayout(2,2);
        grid.setSpacing(true);
        grid.addComponent(new Label("Name"));
        grid.addComponent(new Label(name));
        grid.addComponent(new Label(str("entry.type")));
        grid.addComponent(new Label(type));
        grid.addComponent(new Label(str("created.date")));
        grid.addComponent(new Label(createdDate.toString()));

        addComponent(grid);

        // Certificate fields go below the entry summary, in their own grid.
        Component certDetails = new CertInfoComponent(entryInfo.getCertInfo());

        addComponent(certDetails);
    }

    private void buildLinks(EntryInfo entryInfo)
    {
        HorizontalLayout hlLinks = new HorizontalLayout();
        hlLinks.setStyleName(LINKS_STYLE_NAME);
        hlLinks.setSpacing(true);

        LinkButton btnDelete = new LinkButton(str("delete"), ICON_DELETE, new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event)
            {
                // The action is created without any reference to this entry; the event handler
                // supplies the context.
                executeAction(new DeleteKeyStoreEntryAction());
            }
        });

        LinkButton btnExportCert = new LinkButton(str("export.certificate"), ICON_CERT_EXPORT, new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event)
            {
                executeAction(new ExportCertAction());
            }
        });

        hlLinks.addComponent(btnDelete);
        hlLinks.addComponent(btnExportCert);
        addComponent(hlLinks);
    }

    /**
     * Fires the action as an event instead of running it, so the handler can run it against the
     * selected entry.
     */
    public void executeAction(ActionExecutor exec)
    {
        ExecuteActionEvent evt = new ExecuteActionEvent();
        evt.setAction(exec);
        ExamineApp.get().getEventRouter().fire(evt);
    }
}
