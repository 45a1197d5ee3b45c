/*
 * Lays out the security screen as a split panel inside a full-size horizontal layout, with the
 * security accordion on the left and a details view on the right. Instances are made through get,
 * which runs init after construction. init subscribes the component to the application's event
 * router and then builds the layout. Each OpenDetailsViewEvent replaces the right-hand component
 * with the event's view, or with an empty XHTML label when the event carries none.
 */
package com.branevel.examine.ui.security;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.ui.security.events.OpenDetailsViewEvent;
import com.vaadin.terminal.Sizeable;
import com.vaadin.ui.Accordion;
import com.vaadin.ui.Component;
import com.vaadin.ui.CustomComponent;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.HorizontalSplitPanel;
import com.vaadin.ui.Label;
import com.vaadin.ui.themes.Reindeer;

@SuppressWarnings("serial")
public class SecurityViewComponent extends CustomComponent {

    private HorizontalLayout hlMain;
    private Accordion accordion;
    private HorizontalSplitPanel splitPanel;
    private Label lblDefView;
    
    /**
     * Protected so callers go through get, which also runs init.
     */
    protected SecurityViewComponent() {
    }

    public static SecurityViewComponent get() {
        SecurityViewComponent comp = new SecurityViewComponent();
        comp.init();
        return comp;
    }

    protected void init() {

        registerListeners();

        setSizeFull();
        buildLayout();
        setCompositionRoot(hlMain);

    }

    private void registerListeners() {
        ExamineApp.get().getEventRouter().addSubscriber(this);
    }


    @EventSubscriber(OpenDetailsViewEvent.class)
    public void handleOpenDetailsViewEvent(OpenDetailsViewEvent evt) {
        showDetailsView(evt.getDetailView());
    }

    private void buildLayout() {
        if (hlMain == null) {
            hlMain = new HorizontalLayout();
            hlMain.setSizeFull();
            hlMain.addComponent(getMainView());
        }
    }

    private HorizontalSplitPanel getMainView(){
        if (splitPanel == null){
            splitPanel = new HorizontalSplitPanel();
            splitPanel.setStyleName(Reindeer.SPLITPANEL_SMALL);
            splitPanel.setSizeFull();
            // The accordion gets 20 percent of the width, and the details area gets the rest.
            splitPanel.setSplitPosition(20, Sizeable.UNITS_PERCENTAGE);
            splitPanel.setFirstComponent(getAccordionView());
        }

        return splitPanel;
    }

    private Component getInitialDetailView() {
        if (lblDefView == null) {
            // Fallback shown when a details event carries no view; it is created once and reused.
            lblDefView = new Label("", Label.CONTENT_XHTML);
        }
        return lblDefView;
    }

    private Accordion getAccordionView() {
        if (accordion == null) {
            accordion = new AccordionView();
        }
        return accordion;
    }

    /**
     * Relies on splitPanel having been created by buildLayout during init.
     */
    private void showDetailsView(Component component){
        if (component != null){
            splitPanel.setSecondComponent(component);
        }
        else{
            splitPanel.setSecondComponent(getInitialDetailView());
        }
    }

    
}
