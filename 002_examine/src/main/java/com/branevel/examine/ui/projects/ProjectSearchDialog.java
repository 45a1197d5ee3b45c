/*
 * Modal window that collects a search term, the project column to search and an optional name, and
 * turns them into a SearchFilter. The constructor builds the form before sizing and focusing it.
 * Clicking the search button runs performSearch, which checks the input, fires a SaveSearchEvent
 * when saving is ticked and then a DoSearchEvent through the application event router. The window
 * closes only if a search was fired.
 */
package com.branevel.examine.ui.projects;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.projects.SearchFilter;
import com.branevel.examine.ui.projects.events.DoSearchEvent;
import com.branevel.examine.ui.projects.events.SaveSearchEvent;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.NativeSelect;
import com.vaadin.ui.TextField;
import com.vaadin.ui.Window;

import org.apache.commons.lang.StringUtils;

/**
 * This dialog allows the user to enter a search expression and save a search filter.
 */
public class ProjectSearchDialog extends Window {
	
	public static final String TITLE = I18nHelper.str("search.filter.projects");
	
	private TextField tf;
	private NativeSelect fieldToSearch;
	private CheckBox saveSearch;
	private TextField searchName;
	
	public ProjectSearchDialog() {
		super(TITLE);
		buildLayout();
		setWidth("400px");
		setHeight("250px");
		setModal(true);
		center();
		// Must stay after buildLayout, which is where tf is created; moving it earlier would
		// dereference a null field.
		tf.focus();
	}

	private void buildLayout() {
		final FormLayout formLayout = new FormLayout();
		setContent(formLayout);
		tf = new TextField(I18nHelper.str("search.term"));
		fieldToSearch = new NativeSelect(I18nHelper.str("field.to.search"));
		saveSearch = new CheckBox(I18nHelper.str("save.search"));
		searchName = new TextField(I18nHelper.str("search.name"));
		final Button search = new Button(I18nHelper.str("search"));
		
		// Item ids come from ProjectsTable.HEADERS and captions from VISIBLE_HEADERS at the same
		// index, so the two arrays must line up position by position.
		for (int i = 0; i < ProjectsTable.HEADERS.length; i++) {
			fieldToSearch.addItem(ProjectsTable.HEADERS[i]);
			fieldToSearch.setItemCaption(ProjectsTable.HEADERS[i], ProjectsTable.VISIBLE_HEADERS[i]);
		}
		
		fieldToSearch.setValue("name");
		fieldToSearch.setNullSelectionAllowed(false);
		saveSearch.setValue(true);
		saveSearch.setImmediate(true);
		
		// Shows the name field only while saving is ticked, and setImmediate sends the click to
		// the server at once; since the box starts ticked, the name field starts visible.
		saveSearch.addListener(new Button.ClickListener() {
			@Override
			public void buttonClick(Button.ClickEvent event) {
				searchName.setVisible(event.getButton().booleanValue());
			}
		});
		
		search.addListener(new Button.ClickListener() {
			@Override
			public void buttonClick(Button.ClickEvent event) {
				// Failed validation leaves the dialog open so the user can correct the input.
				boolean searched = performSearch();
				if (searched) {
					close();
				}
			}
		});
		
		addComponent(tf);
		addComponent(fieldToSearch);
		addComponent(saveSearch);
		addComponent(searchName);
		addComponent(search);
	}
	
	/**
	 * Returns true only when a DoSearchEvent was fired. For example, term "abc" with saving ticked
	 * and an empty name shows a warning and returns false, while the same input with saving
	 * unticked fires only the DoSearchEvent and returns true.
	 */
	private boolean performSearch() {
		boolean doSearch = false;
		String searchTerm = (String) tf.getValue();
		if (searchTerm == null || searchTerm.equals("")) {
			ExamineApp.get().showWarning(I18nHelper.str("search.term.cannot.be.empty"));
		} else {
			SearchFilter searchFilter = new SearchFilter(getUser(),
					(String) fieldToSearch.getValue(),
					searchTerm, 
					(String) searchName.getValue());
			if (saveSearch.booleanValue()) {
				if (StringUtils.isEmpty((String) searchName.getValue())) {
					ExamineApp.get().showWarning(I18nHelper.str("please.enter.a.name.for.your.search"));
				} else {
					// The save event is fired before the search event.
					fireSaveSearchEvent(searchFilter);
					doSearch = true;
				}
			} else {
				doSearch = true;
			}
			if (doSearch) {
				fireDoSearchEvent(searchFilter);
			}
			
		}
		return doSearch;
	}
	
	private String getUser() {
		return ExamineApp.get().getCurrentUser();
	}

	private void fireDoSearchEvent(SearchFilter filter) {
		DoSearchEvent evt = new DoSearchEvent();
		evt.setFilter(filter);
		ExamineApp.get().getEventRouter().fire(evt);
	}

	private void fireSaveSearchEvent(SearchFilter filter) {
		SaveSearchEvent evt = new SaveSearchEvent(filter);
		ExamineApp.get().getEventRouter().fire(evt);
	}
	
}
