/*
 * Base for the scenario tree actions, where each subclass is both a Vaadin action (caption plus
 * optional icon) and its own listener. It looks up the scenario and project services from the
 * application bean lookup on every call rather than keeping them in fields.
 */
package com.branevel.examine.ui.projects.soap.scenario.wsdl.actions;

import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.soap.projects.SoapProjectsService;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.soap.scenario.SoapScenarioService;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.event.Action;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractScenarioAction extends Action implements Action.Listener {

    public static final Logger logger = LoggerFactory.getLogger(AbstractScenarioAction.class);

    public AbstractScenarioAction(String caption, String icon) {
        super(caption);
        // A null icon leaves the action with only its caption.
        if (icon != null) {
            setIcon(ResourceUtils.getIcon(icon));
        }
    }

    protected SoapScenario getScenario(Long scenarioId) {
        SoapScenarioService scenarioSvc = getSoapScenarioService();
        // A null id returns null without calling the service.
        return scenarioId != null ? scenarioSvc.getScenario(scenarioId) : null;
    }

    protected SoapScenarioService getSoapScenarioService() {
        return ConfigUtil.get().getBean(SoapScenarioService.class);
    }

    protected SoapProjectsService getSoapProjectsService() {
        return ConfigUtil.get().getBean(SoapProjectsService.class);
    }


}
