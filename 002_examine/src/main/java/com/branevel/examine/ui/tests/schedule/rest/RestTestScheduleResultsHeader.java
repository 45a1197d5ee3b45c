/*
 * Header row with a bold results heading and expand and collapse buttons. The buttons call
 * doExpandAll and doCollapseAll, which are empty here; subclasses override them, as
 * RestTestScheduleResultsView does to drive its table.
 */
package com.branevel.examine.ui.tests.schedule.rest;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.utils.CollapseButton;
import com.branevel.examine.ui.utils.ExpandButton;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;

/**
 * Header for results of a RestTestSchedule.
 */
public class RestTestScheduleResultsHeader extends HorizontalLayout {

	public static final String ICON_SEP		 = "/icons/separator.gif";
	
	public RestTestScheduleResultsHeader(){
		initUI();
	}
	
	private void initUI(){
		setWidth("100%");
		
		Label lblHeading = new Label(I18nHelper.str("b.results.b"), Label.CONTENT_XHTML);
		addComponent(lblHeading);
		// Ratio 1 gives the heading all spare width, pushing the buttons to the right.
		setExpandRatio(lblHeading, 1.0f);
		
		addComponent(new ExpandButton(){
			@Override
			protected void expand(){
				doExpandAll();
			}			
		});
		
		addComponent(new CollapseButton(){
			@Override
			protected void collapse(){
				doCollapseAll();
			}			
		});		
	}
	
	/**
	 * Empty hook; clicking the buttons on a plain instance does nothing.
	 */
	protected void doExpandAll(){
		
	}
	
	protected void doCollapseAll(){
		
	}
}
