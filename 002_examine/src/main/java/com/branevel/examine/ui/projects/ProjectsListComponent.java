/*
 * Vertical layout with a toolbar row of icon link buttons above the projects table, which takes
 * all remaining height. Each button delegates to the table (select all or none, delete selected,
 * reload), except the new-project one, which opens a NewProjectDialog on the main window. The
 * table is created lazily by getTable and must exist before displayProjects is called, which the
 * constructor ensures.
 */
package com.branevel.examine.ui.projects;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

/**
 * Displays the table of projects in a vertical layout, with a menu of commands for the table
 */
@SuppressWarnings("serial")
public class ProjectsListComponent extends VerticalLayout {

	private ProjectsTable table;
	
    public static final String NEW_PROJ_LINK = I18nHelper.str("new.project");
    
	public static final String STYLE_LINKS_NAME = "projects-links";

	public static final String ICON_SEPARATOR = "/icons/separator.gif";
	public static final String ICON_SELECT_ALL = "/icons/select_all.png";
	public static final String ICON_SELECT_NONE = "/icons/select_none.png";
	public static final String ICON_NEW_PROJ = "/icons/new-project.png";
	public static final String ICON_DEL_PROJ = "/icons/delete.gif";
	public static final String ICON_REFRESH = "/icons/refresh.gif";
    
	public ProjectsListComponent() {
		initUI();
	}
	
	private void initUI() {
        setSizeFull();
        setSpacing(true);
        addComponent(getLinks());
        addComponent(getTable());
        // A ratio of 1 gives the table all the space left after the toolbar, which keeps its
        // natural height; getTable returns the same instance added just above.
        setExpandRatio(getTable(), 1f);
	}

    /**
     * Populates the links area with controls for selecting, creating, deleting and refreshing projects
     */
    private Component getLinks() {
        HorizontalLayout links = new HorizontalLayout();
        links.setStyleName(STYLE_LINKS_NAME);
        links.setSpacing(true);
        // Margins on top and left only, in Vaadin's top, right, bottom, left order.
        links.setMargin(true, false, false, true);
        
        LinkButton newSoapProjLnk = new LinkButton(NEW_PROJ_LINK,
        		ResourceUtils.getIcon(ICON_NEW_PROJ),
        		new Button.ClickListener() {
            public void buttonClick(Button.ClickEvent event) {
            	NewProjectDialog dlg = new NewProjectDialog();
            	ExamineApp.get().getMainWindow().addWindow(dlg);
            }
        });

        // The empty caption makes this and the next button icon-only.
        LinkButton btnSelAll = new LinkButton("",
        		ResourceUtils.getIcon(ICON_SELECT_ALL),
        		new Button.ClickListener() {
            // The table field is still null when getLinks runs, because initUI builds the links
            // first; these listeners read it only at click time, after getTable has set it.
            public void buttonClick(Button.ClickEvent event) {
            	table.selectAllRows();
            }
        });

        LinkButton btnSelNone = new LinkButton("",
        		ResourceUtils.getIcon(ICON_SELECT_NONE),
        		new Button.ClickListener() {
            public void buttonClick(Button.ClickEvent event) {
            	table.unselectAllRows();
            }
        });

        LinkButton btnDel = new LinkButton(I18nHelper.str("delete"),
        		ResourceUtils.getIcon(ICON_DEL_PROJ),
        		new Button.ClickListener() {
			public void buttonClick(Button.ClickEvent event) {
    			table.deleteSelectedProjects();
			}
		});

        LinkButton btnRefresh = new LinkButton(I18nHelper.str("refresh"),
        		ResourceUtils.getIcon(ICON_REFRESH),
        		new Button.ClickListener() {
			public void buttonClick(Button.ClickEvent event) {
                table.displayProjects();
			}
		});
        
        links.addComponent(btnSelAll);
        links.addComponent(btnSelNone);
        links.addComponent(getSeparator());
        links.addComponent(newSoapProjLnk);
        links.addComponent(btnDel);
        links.addComponent(getSeparator());
        links.addComponent(btnRefresh);
        
        return links;
    }

    /**
     * 
     * @return a separator icon typically used in toolbars and menus. 
     */
    private Label getSeparator() {
        // A new label is made on each call because the toolbar holds two separators, and a Vaadin
        // component can sit in only one parent.
        Label lblSep = new Label("");
        lblSep.setIcon(ResourceUtils.getIcon(ICON_SEPARATOR));
        return lblSep;
    }

    
    /**
     * 
     * @return the table which provides access to the projects.
     */
	private Component getTable() {
		// Lazy creation lets initUI call this twice and still get a single table.
		if (table == null) {
			table = ProjectsTable.get();
		}
		return table;
	}

	public void displayProjects() {
        // Unlike the refresh button, which only reloads, this also resets the table's filter
        // first.
        table.resetFilter();
        table.displayProjects();
	}

}
