/*
 * Builds the SOAP project screen as a full-size vertical layout: a breadcrumb header row sits
 * above a horizontal split panel, with the WSDL structure tree on the left and the scenario
 * details tabs on the right. The constructor builds the header before the main view, so the header
 * is on top and the split panel, given expand ratio 1, takes the remaining height. Both the
 * "projects" link and the close link fire a DisplayAllProjectsEvent on the application's event
 * router. The breadcrumb label, save button, tree and scenario details manager are exposed through
 * getters, so another object can fill them and attach behaviour.
 */
package com.branevel.examine.ui.projects.soap;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.projects.events.DisplayAllProjectsEvent;
import com.branevel.examine.ui.projects.soap.scenario.ScenarioDetailsComponent;
import com.branevel.examine.ui.projects.soap.scenario.ScenarioDetailsViewManager;
import com.branevel.examine.ui.projects.soap.scenario.wsdl.WsdlTree;
import com.branevel.examine.ui.utils.CollapseButton;
import com.branevel.examine.ui.utils.ExpandButton;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.HorizontalSplitPanel;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

/**
 * Represents the view, for the SOAP examine project.
 */
public class SoapProjectView extends VerticalLayout {
   private WsdlTree wsdlTree;
   private ScenarioDetailsComponent tabs;
   /**
    * Assigned only inside getRightComponent, together with tabs, so it is null until buildMainView
    * has run in the constructor.
    */
   private ScenarioDetailsViewManager scenarioDetailsMgr;

   public static String WSDL_STRUCTURE = "wsdl-structure";
   public static String BREADCRUMBS = "soap-project-breadcrumb";
   private final String STYLE_LBL_WSDL_STRUCTURE = "label-wsdl-structure";
   /**
    * Created empty in buildHeader; its text is set from outside through getBreadCrumbLabel.
    */
   private Label lblCurrProj;
   public static final String ICON_SAVE = "/icons/save.gif"; //$NON-NLS-1$
   public static final String BUTTON_SAVE = I18nHelper.str("save");
   public static final String BUTTON_CLOSE = I18nHelper.str("close");
   private Button btnSave;
   private Button btnClose;

   public SoapProjectView() {
      initView();
   }

   /**
    * Initialise the view.
    */
   private void initView() {
      this.setSizeFull();
      buildHeader();
      buildMainView();
   }

   /**
    * Build the header.
    */
   private void buildHeader() {
      HorizontalLayout layout = new HorizontalLayout();
      layout.setWidth("100%"); //$NON-NLS-1$
      layout.setHeight("25px"); //$NON-NLS-1$
      layout.setSpacing(true);
      // Arguments are top, right, bottom, left, so only the left and right edges get a margin,
      // which keeps the row within its fixed 25px height.
      layout.setMargin(false, true, false, true);
      layout.setStyleName(BREADCRUMBS);

      Button projectsLink = new LinkButton(I18nHelper.str("projects"), new Button.ClickListener() {
         public void buttonClick(Button.ClickEvent event) {
            displayAllProjects();
         }
      });

      lblCurrProj = new Label();

      layout.addComponent(projectsLink);
      layout.addComponent(lblCurrProj);
      // The label takes all spare width, which pushes the save and close buttons to the right end
      // of the header.
      layout.setExpandRatio(lblCurrProj, 1f);
      layout.setComponentAlignment(projectsLink, Alignment.MIDDLE_CENTER);
      layout.setComponentAlignment(lblCurrProj, Alignment.MIDDLE_CENTER);

      // No click listener is attached here; any save behaviour has to be added through getBtnSave.
      btnSave = new Button(BUTTON_SAVE);
      btnSave.setWidth("85px");
      btnSave.setIcon(ResourceUtils.getIcon(ICON_SAVE));

      btnClose = new LinkButton(BUTTON_CLOSE);
      btnClose.addListener(new Button.ClickListener() {
         @Override
         public void buttonClick(final Button.ClickEvent event) {
            displayAllProjects();
         }
      });

      layout.addComponent(btnSave);
      layout.addComponent(btnClose);
      layout.setComponentAlignment(btnClose,  Alignment.MIDDLE_CENTER);

      addComponent(layout);
   }

   /**
    * Display all projects.
    */
   private void displayAllProjects() {
      // Only fires the event; what the screen switches to is decided by the router's subscribers.
      ExamineApp.get().getEventRouter().fire(new DisplayAllProjectsEvent());
   }

   /**
    * Build the main view.
    */
   private void buildMainView() {
      HorizontalSplitPanel panel = new HorizontalSplitPanel();
      panel.setStyleName("small"); //$NON-NLS-1$
      panel.setWidth("100%"); //$NON-NLS-1$
      // The left pane, which holds the WSDL tree, starts 250 pixels wide, and the tabs get the
      // rest of the width.
      panel.setSplitPosition(250, UNITS_PIXELS);
      panel.setFirstComponent(getLeftComponent());
      panel.setSecondComponent(getRightComponent());
      this.addComponent(panel);
      // Works together with setSizeFull in initView: the panel fills the height that is left below
      // the 25px header.
      this.setExpandRatio(panel, 1.0f);
   }

   /**
    * Get the tab area, this acts as the main work area for this project.
    */
   private Component getRightComponent() {
      // The tabs and their manager are created together once, so a repeated call returns the same
      // component and does not replace the manager that getScenarioDetailsMgr hands out.
      if (this.tabs == null) {
         tabs = new ScenarioDetailsComponent();
         scenarioDetailsMgr = ScenarioDetailsViewManager.get(tabs);

      }
      return tabs;
   }

   /**
    * Get the tree.
    */
   private Component getLeftComponent() {
      VerticalLayout vl = new VerticalLayout();
      vl.setWidth("100%"); //$NON-NLS-1$
      vl.setStyleName(WSDL_STRUCTURE);

      HorizontalLayout title = new HorizontalLayout();
      title.setSpacing(true);
      title.setWidth("100%"); //$NON-NLS-1$

      Label lblStruct = new Label(I18nHelper.str("wsdl.structure")); //$NON-NLS-1$
      lblStruct.setStyleName(STYLE_LBL_WSDL_STRUCTURE);
      title.addComponent(lblStruct);

      // The button calls getWsdlTree when clicked, which returns the same lazily created tree that
      // is added to this layout below.
      Button expandAll = new ExpandButton() {
         protected void expand() {
            getWsdlTree().expandAll();
         }
      };

      Button collapseAll = new CollapseButton() {
         protected void collapse() {
            getWsdlTree().collapseAll();
         }
      };

      title.addComponent(expandAll);
      title.addComponent(collapseAll);

      title.setExpandRatio(lblStruct, 1f);
      vl.addComponent(title);
      vl.addComponent(getWsdlTree());
      return vl;
   }

   /**
    * Return the wsdl tree.
    */
   protected WsdlTree getWsdlTree() {
      // The tree is created on first use, so the expand and collapse buttons and the layout all
      // share one instance.
      if (wsdlTree == null) {
         wsdlTree = new WsdlTree();
      }
      return wsdlTree;
   }

   /**
    * Get the view manager for the scenario details component.
    */
   public ScenarioDetailsViewManager getScenarioDetailsMgr() {
      return scenarioDetailsMgr;
   }

   public Label getBreadCrumbLabel() {
      return lblCurrProj;
   }

   public Button getBtnSave() {
      return btnSave;
   }
}
