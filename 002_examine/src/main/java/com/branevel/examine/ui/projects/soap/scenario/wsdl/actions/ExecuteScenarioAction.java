/*
 * Runs a scenario from its tree node by firing two events on the application event router. The
 * first is an open event carrying the scenario loaded from the node's id; the second is an execute
 * event with no payload.
 */
package com.branevel.examine.ui.projects.soap.scenario.wsdl.actions;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.projects.events.ExecuteScenarioEvent;
import com.branevel.examine.ui.projects.events.OpenScenarioEvent;
import com.branevel.examine.ui.projects.soap.scenario.wsdl.WsdlTreeDataSource;
import com.vaadin.data.Item;
import com.vaadin.ui.Tree;

public class ExecuteScenarioAction extends AbstractScenarioAction {

    public static final String CAPTION = I18nHelper.str("execute");
    public static final String ICON = "/icons/run.gif";
    


    public ExecuteScenarioAction() {
        super(CAPTION, ICON);
    }

    /**
     * Perform the execute scenario action.
     * @param sender the tree object.
     * @param target the item id of the target node.
     */
    @Override
    public void handleAction(Object sender, Object target) {
        OpenScenarioEvent evt = new OpenScenarioEvent();

        Item item = ((Tree) sender).getItem(target);
        // On scenario nodes the TYPE property holds the scenario id as a Long, and a null id puts
        // a null scenario into the event.
        Long scenarioId = (Long) item.getItemProperty(WsdlTreeDataSource.Prop.TYPE).getValue();
        evt.setScenario(getScenario(scenarioId));
        
        // The execute event carries no scenario, so the scenario reaches listeners only through
        // this open event, which is fired first.
        ExamineApp.get().getEventRouter().fire(evt);
        
        ExecuteScenarioEvent execEvt = new ExecuteScenarioEvent();
        ExamineApp.get().getEventRouter().fire(execEvt);
    }

    
}
