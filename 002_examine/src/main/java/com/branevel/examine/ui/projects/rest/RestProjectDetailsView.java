/*
 * Shows the selected REST project as an editable name with a Save button, a details panel, and
 * links to add a root resource or delete the project. display must be called first: it stores the
 * project that doSave edits, and until then Save only validates the name. Save writes the name
 * into the project's detail, persists it through RestProjectsService, keeps the returned project
 * and announces it with RestProjectUpdatedEvent. The two links only fire events on the application
 * router, so the resource tree decides which node they act on.
 */
package com.branevel.examine.ui.projects.rest;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.projects.ProjectDetail;
import com.branevel.examine.domain.rest.RestProject;
import com.branevel.examine.domain.rest.RestProjectsService;
import com.branevel.examine.ui.projects.events.rest.CreateRootResourceEvent;
import com.branevel.examine.ui.projects.events.rest.DeleteCurrentTreeItemEvent;
import com.branevel.examine.ui.projects.events.rest.RestProjectUpdatedEvent;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import java.util.Iterator;

public class RestProjectDetailsView extends VerticalLayout
{
    public static final String LBL_ADD_RES       = I18nHelper.str("add.root.resource");
    public static final String LBL_DEL_PROJ      = I18nHelper.str("delete.project");
    public static final String LBL_PROJ_NAME     = I18nHelper.str("project.name1");
    private static final String ICON_ROOT_RES    = "/icons/root-resource.png";
    private static final String ICON_DELETE      = "/icons/delete.gif";
    public static final String ICON_SAVE         = "/icons/save.gif";
    public static final String ERR_MISSING_NAME  = I18nHelper.str("please.specify.the.project.name");
    public static final String LBL_SAVE          = I18nHelper.str("save");
    public static final String STYLE_REST_PROJ_NAME = "rest-proj-name";

    private RestProjectInfoComponent projInfoComp;
    private TextField tfName;

    private RestProject project;

    public RestProjectDetailsView()
    {
        initUI();
    }

    private void initUI()
    {
        setSpacing(true);
        setMargin(true);
        setHeight("250px");

        addProjName();
        addProjDetails();
        addButtons();
    }

    private void addProjDetails()
    {
        projInfoComp = new RestProjectInfoComponent();
        addComponent(projInfoComp);
    }

    private void addProjName()
    {
        HorizontalLayout hl = new HorizontalLayout();
        hl.setWidth("80%");
        hl.setSpacing(true);

        Label lblProjName = new Label(LBL_PROJ_NAME);
        lblProjName.setWidth("100px");
        lblProjName.addStyleName(STYLE_REST_PROJ_NAME);
        hl.addComponent(lblProjName);

        tfName = new TextField();
        tfName.setWidth("250px");
        tfName.setRequired(true);

        hl.addComponent(tfName);

        Label spacer = new Label("");
        hl.addComponent(spacer);
        // The empty label takes all spare width, which pushes Save to the right end of a row
        // spanning 80% of the view.
        hl.setExpandRatio(spacer, 1.0f);

        Button btnSave = new Button(LBL_SAVE, new Button.ClickListener(){
            @Override
            public void buttonClick(Button.ClickEvent event)
            {
                doSave();
            }
        });
        btnSave.setWidth("100px");
        btnSave.setIcon(ResourceUtils.getIcon(ICON_SAVE));

        hl.addComponent(btnSave);

        // Vertically align all components
        Iterator<Component> it = hl.getComponentIterator();
        while(it.hasNext()) {
            Component comp = it.next();
            hl.setComponentAlignment(comp, Alignment.BOTTOM_CENTER);
        }

        addComponent(hl);
    }

    /**
     * Validation runs first. After that, a missing project, detail or service bean ends the save
     * silently, with no message.
     */
    private void doSave()
    {
        if(isFieldsValid()) {

            if(project != null) {

                ProjectDetail detail = project.getProjectDetail();

                if(detail != null) {
                    detail.setName((String)tfName.getValue());

                    RestProjectsService projSvc = ConfigUtil.get().getBean(RestProjectsService.class);
                    if(projSvc != null) {
                        try {
                            // The returned instance replaces the field, so later saves and the
                            // fired event use the persisted copy. Any exception is shown as an
                            // error together with its message.
                            project = projSvc.updateProject(project);
                            ExamineApp.get().showTrayMessage(I18nHelper.str("successfully.updated.restproject") + detail.getName());

                            fireProjectUpdatedEvent();
                        }
                        catch(Exception e) {
                            ExamineApp.get().showError(I18nHelper.str("error.saving.project"), e.getMessage());
                        }
                    }
                }
            }
        }
        else {
            ExamineApp.get().showWarning(ERR_MISSING_NAME);
            tfName.focus();
        }
    }

    private void fireProjectUpdatedEvent()
    {
        RestProjectUpdatedEvent evt = new RestProjectUpdatedEvent(project);
        ExamineApp.get().getEventRouter().fire(evt);
    }

    private boolean isFieldsValid()
    {
        // Here valid only means non-empty, because the field is marked required and no validators
        // are added to it.
        return tfName.isValid();
    }

    public void addButtons()
    {
        HorizontalLayout hlBtns = new HorizontalLayout();
        hlBtns.setSpacing(true);

        LinkButton btnAddRootRes = new LinkButton(LBL_ADD_RES, ICON_ROOT_RES, new Button.ClickListener(){
            @Override
            public void buttonClick(Button.ClickEvent event)
            {
                // The tree controller handles this by running the new-root-resource action on the
                // current tree node, which is the project node while this view is shown.
                fireEvent(new CreateRootResourceEvent());
            }
        });

        LinkButton btnDelProj = new LinkButton(LBL_DEL_PROJ, ICON_DELETE, new Button.ClickListener(){
            @Override
            public void buttonClick(Button.ClickEvent event)
            {
                // Deletes whichever node is current in the tree, which is the project node while
                // the project is shown. After removal the tree selects the parent or the first
                // remaining item, or closes the project view when nothing is left.
                fireEvent(new DeleteCurrentTreeItemEvent());
            }
        });

        hlBtns.addComponent(btnAddRootRes);
        hlBtns.addComponent(btnDelProj);

        addComponent(hlBtns);
    }

    private void fireEvent(Object evt)
    {
        ExamineApp.get().getEventRouter().fire(evt);
    }

    public void display(RestProject proj)
    {
        // A null project is ignored, which leaves the previous project and field values in place.
        // A non-null project must have a project detail.
        if(proj != null) {
            this.project = proj;
            tfName.setValue(proj.getProjectDetail().getName());

            projInfoComp.loadDetails(proj);
        }
    }
}
