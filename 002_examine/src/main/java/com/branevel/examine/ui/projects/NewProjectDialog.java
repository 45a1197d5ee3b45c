/*
 * Offers a modal choice of project type and opens the matching creation dialog. The options come
 * from an IndexedContainer whose item ids are ProjectType constants, captioned from typeDesc, with
 * SOAP preselected. OK reads the selected constant, adds a SoapProjectDialog or RestProjectDialog
 * to the main window and closes this dialog. Cancel only closes it.
 */
package com.branevel.examine.ui.projects;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.projects.ProjectType;
import com.branevel.examine.ui.projects.rest.RestProjectDialog;
import com.branevel.examine.ui.projects.soap.SoapProjectDialog;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.branevel.examine.ui.utils.dialogs.BaseDialog;
import com.vaadin.data.Container;
import com.vaadin.data.Item;
import com.vaadin.data.util.IndexedContainer;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import java.util.HashMap;
import java.util.Map;

public class NewProjectDialog extends BaseDialog {

    public static final String TITLE = I18nHelper.str("create.new.project");
    public static final String ICON_NEW_PROJ = "/icons/new-project.png";

    private OptionGroup projOpts;

    public static final String PROP_NAME = "prop.name";
    public static final String PROP_TYPE = "prop.type";

    /**
     * Caption text per project type, filled once when the class loads. A type with no entry here
     * gets a null caption in the option group.
     */
    static Map<ProjectType, String> typeDesc = new HashMap<ProjectType, String>();
    static {
        typeDesc.put(ProjectType.REST, I18nHelper.str("rest.project"));
        typeDesc.put(ProjectType.SOAP, I18nHelper.str("soap.wsdl.project"));
    }

    public NewProjectDialog() {
        super(TITLE);

        setIcon(ResourceUtils.getIcon(ICON_NEW_PROJ));

        initUI();
        setWidth("300px");
        setHeight("200px");
        center();
        setModal(true);
    }

    private void initUI() {
        VerticalLayout vl = new VerticalLayout();
        vl.setSizeFull();
        vl.setSpacing(true);
        vl.setMargin(true);

        projOpts = new OptionGroup(I18nHelper.str("project.types"), getProjectOptionsContainer());
        // Captions are read from each item's PROP_NAME property, while the selected value is the
        // item id, a ProjectType.
        projOpts.setItemCaptionMode(OptionGroup.ITEM_CAPTION_MODE_PROPERTY);
        projOpts.setItemCaptionPropertyId(PROP_NAME);
        // Preselecting SOAP gives OK a value when the user changes nothing.
        projOpts.select(ProjectType.SOAP);
        vl.addComponent(projOpts);

        vl.addComponent(getButtons());

        setContent(vl);
    }

    private Component getButtons() {
        HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);

        Button btnOk = new Button(I18nHelper.str("ok"), new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                handleOk();
            }
        });
        btnOk.setWidth("100px");
        LinkButton btnCancel = new LinkButton(I18nHelper.str("cancel"), new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                close();
            }
        });

        hl.addComponent(btnOk);
        hl.addComponent(btnCancel);
        hl.setComponentAlignment(btnCancel, Alignment.BOTTOM_CENTER);

        // Keyboard focus starts on OK.
        btnOk.focus();

        return hl;
    }

    private void handleOk() {
        // The option group value is the item id, so it casts directly to ProjectType.
        ProjectType type = (ProjectType) projOpts.getValue();

        // Depending on the type of project launch a specific dialog.
        Window dlg = null;
        // A type not matched here leaves dlg null, so no dialog opens but this one still closes.
        switch (type) {
        case SOAP:
            dlg = SoapProjectDialog.get();
            break;
        case REST:
            dlg = new RestProjectDialog();
            break;
        default:
            break;
        }

        if (dlg != null) {
            // The next dialog is added to the main window before this one closes.
            ExamineApp.get().getMainWindow().addWindow(dlg);
        }

        close();
    }

    private Container getProjectOptionsContainer() {
        IndexedContainer container = new IndexedContainer();

        container.addContainerProperty(PROP_NAME, String.class, "");
        container.addContainerProperty(PROP_TYPE, ProjectType.class, null);

        // Populate the container.
        for (ProjectType type : ProjectType.values()) {
            // Each ProjectType constant is both the item id and the PROP_TYPE value, and PROP_NAME
            // holds its description. For example, REST gets the rest.project caption.
            Item item = container.addItem(type);
            item.getItemProperty(PROP_NAME).setValue(typeDesc.get(type));
            item.getItemProperty(PROP_TYPE).setValue(type);
        }

        return container;
    }

}
