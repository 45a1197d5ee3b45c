package com.branevel.examine.ui.projects.rest;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.rest.RestResource;
import com.branevel.examine.ui.projects.events.rest.DeleteCurrentTreeItemEvent;
import com.branevel.examine.ui.projects.events.rest.ExecuteRestResourceEvent;
import com.branevel.examine.ui.projects.events.rest.SaveRestResourceEvent;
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

/**
 * Displays general information on a REST resource. This information includes:
 * <br>- The name of the resource
 * <br>- RUN button (used to run the resource)
 * <br>- DELETE button (used to delete the resource)
 * <br>- SAVE button (used to save any modifications made to the resource)
 * 
 *
 */
public class ResourceDetailsHeader extends VerticalLayout {
	
	public static final String ICON_SAVE = "/icons/save.gif";
	public static final String ICON_RUN = "/icons/run.gif";
	public static final String ICON_DELETE = "/icons/delete-small.gif";
	
	public static final String LBL_RUN = I18nHelper.str("run");
	public static final String LBL_SAVE = I18nHelper.str("save");
	public static final String LBL_DEL = I18nHelper.str("delete");
	public static final String LBL_RES_NAME = I18nHelper.str("resource.name");

	public static final String ERR_MISSING_NAME = I18nHelper.str("please.specify.the.resource.name");
	
	public static final String STYLE_REST_RES_NAME = "rest-resource-name";
	
	TextField tfName;

	public ResourceDetailsHeader() {
		initUI();
	}

	private void initUI() {
		setSpacing(true);
		// Top margin only; the arguments are top, right, bottom, left.
		setMargin(true, false, false, false);
		
		addResourceName();
		addButtons();
		
	}


	/**
	 * SAVE is not added here; it sits on the name row built in addResourceName().
	 */
	private void addButtons() {
		HorizontalLayout hl = new HorizontalLayout();
		hl.setSpacing(true);
		// Left margin only, indenting the buttons.
		hl.setMargin(false, false, false, true);
		
		// Add the RUN button
		Button btnRun = new LinkButton(LBL_RUN, ICON_RUN, new Button.ClickListener() {
			@Override
			public void buttonClick(Button.ClickEvent event) {
				doRun();
			}
		});
		
		// Add the DELETE button
		Button btnDel = new LinkButton(LBL_DEL, ICON_DELETE, new Button.ClickListener() {
			@Override
			public void buttonClick(Button.ClickEvent event) {
				doDelete();
			}
		});
		
		hl.addComponent(btnRun);
		hl.addComponent(btnDel);
		addComponent(hl);
	}

	private void addResourceName() {
		HorizontalLayout hl = new HorizontalLayout();
		hl.setWidth("80%");
		hl.setSpacing(true);
		hl.setMargin(false, false, false, true);
		
		// Add a resource name label to the left
		Label lblProjName = new Label(LBL_RES_NAME);
		lblProjName.setWidth("120px");
		lblProjName.addStyleName(STYLE_REST_RES_NAME);
		hl.addComponent(lblProjName);
		
		// Add a TextField to hold the resource name
		tfName = new TextField();
		tfName.setWidth("250px");
		// Being required makes isValid() false while the field is empty, which doSave() relies on.
		tfName.setRequired(true);
		hl.addComponent(tfName);
		
		// Spacer. This component right aligns all components.
		Label spacer = new Label("");
		hl.addComponent(spacer);
		// Only the spacer expands, pushing SAVE to the right end of the 80% wide row.
		hl.setExpandRatio(spacer, 1);
		
		// Add the SAVE button to the right
		Button btnSave = new Button (LBL_SAVE, new Button.ClickListener() {
			@Override
			public void buttonClick(Button.ClickEvent event) {
				doSave();
			}
		});
		
		// Make the SAVE button wide and crisp looking
		btnSave.setWidth("100px");
		btnSave.setIcon(ResourceUtils.getIcon(ICON_SAVE));
		hl.addComponent(btnSave);
		
		// Set the vertical alignment of all the components
		Iterator<Component> it = hl.getComponentIterator();
		// Applies to every component added above, so this loop must stay after the last
		// addComponent.
		while (it.hasNext())
		{
			Component comp = it.next();
			hl.setComponentAlignment(comp, Alignment.BOTTOM_CENTER);
		}
		
		addComponent(hl);
	}

	private void doSave() {
		
		// Use validation on mandatory values to prevent fitering down onto the
		// backend only to receive an entity validation error.
		if (tfName.isValid())
		{
			ExamineApp.get().getEventRouter().fire(new SaveRestResourceEvent());
		}
		else
		{
			ExamineApp.get().showWarning(ERR_MISSING_NAME);
			tfName.focus();
		}
	}

	/**
	 * Runs the resource.
	 * 
	 */
	protected void doRun() {
		// The event carries no resource; the controller executes whatever the view currently
		// holds.
		ExamineApp.get().getEventRouter().fire(new ExecuteRestResourceEvent());
	}
	
	/**
	 * Tells an interested component to delete the current tree item
	 */
	protected void doDelete() {
		// Names no item; a subscriber decides which tree item is current.
		ExamineApp.get().getEventRouter().fire(new DeleteCurrentTreeItemEvent());
	}

	/**
	 * Displays a resource
	 * 
	 * @param resource The resource to display
	 */
	public void display(RestResource resource) {
		// A null resource leaves the previous name in the field.
		if (resource != null)
		{
			tfName.setValue(resource.getName());
		}
	}

	public void update(RestResource currentResource) {
		// Overwrites the name with the field's value, even when empty; the resource passed in must
		// not be null.
		currentResource.setName((String) tfName.getValue());
	}
}
