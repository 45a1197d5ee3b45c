/*
 * Validates input XML either against one stored schema or against a validation scenario, each
 * looked up by id through a service bean. Success is announced by firing a
 * ValidationCompletedEvent on the application's event router. The two paths differ on failure:
 * schema validation shows an error dialog and fires no event, while scenario validation fires the
 * event carrying the failure text.
 */
package com.branevel.examine.ui.tools.xsd.validator;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.schemas.SchemaInfo;
import com.branevel.examine.domain.schemas.SchemaInfoService;
import com.branevel.examine.domain.tools.validation.ValidationScenario;
import com.branevel.examine.domain.tools.validation.ValidationScenarioService;
import com.branevel.examine.ui.tools.xsd.validator.events.ValidationCompletedEvent;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.event.Action;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXParseException;

/**
 * Action to validate the current XML doc against the schema.
 */
public class RunValidationAction extends Action {
	
	public static final String caption = I18nHelper.str("validate.xml");
    public static final String ICON_RUN = "/icons/execute.png";

	public static final String ERR_DLG_CAPTION = I18nHelper.str("schema.validation.error");

	public static final Logger log = LoggerFactory.getLogger(RunValidationAction.class);
	
	public RunValidationAction() {
		
		super(caption, ResourceUtils.getIcon(ICON_RUN));
	}

	/**
	 * A null schema id does nothing, and an unknown id shows an error dialog. validate signals
	 * failure by throwing, so reaching the event line means the XML passed, and failMsg is still
	 * null there.
	 */
	public void validateAgainstSchema(Long schId, String inputXml) {
		
		if (schId != null) {
			
	        SchemaInfoService schemaInfoService = getSchemaInfoService();
			
	        SchemaInfo schemaInfo = schemaInfoService.getSchemaInfo(schId);
			String failMsg = null;
			
			if (schemaInfo != null) {

				try {
					
					log.info(I18nHelper.str("running.schema.validation"), schemaInfo.getName());
					
					schemaInfo.validate(inputXml);

					ValidationCompletedEvent evt = new ValidationCompletedEvent(true, failMsg);
					ExamineApp.get().getEventRouter().fire(evt);
				}
				catch (Exception e) {
					
					failMsg = e.getMessage();

					if (e.getCause() instanceof SAXParseException) {
						
						SAXParseException spe = (SAXParseException) e.getCause();
						failMsg += I18nHelper.str("line.0.column.1", spe.getLineNumber(), spe.getColumnNumber());
					}

					log.error(I18nHelper.str("error.validating.input.xml"), failMsg);
		            
		            ExamineApp.get().showError(ERR_DLG_CAPTION, failMsg);
				}
			}
			else {

				ExamineApp.get().showError(ERR_DLG_CAPTION, I18nHelper.str("could.not.find.schema"));
			}
		}
	}

	public SchemaInfoService getSchemaInfoService() {
		
        return ConfigUtil.get().getBean(SchemaInfoService.class);
	}

	private ValidationScenarioService getValidationScenarioService() {
		
        return ConfigUtil.get().getBean(ValidationScenarioService.class);
	}

	/**
	 * Unlike the schema path, the id is not checked for null before the lookup. result becomes
	 * true only if validate returns without throwing, so the event carries either true with a null
	 * message or false with the failure text.
	 */
	public void validateAgainstScenario(Long scenarioId, String inputXml) {

		ValidationScenarioService scenarioService = getValidationScenarioService();

        ValidationScenario scenario = scenarioService.getScenario(scenarioId);
        
        boolean result = false;
        String failMsg = null;
        
		if (scenario != null) {

			try {
				
				log.info(I18nHelper.str("running.schema.validation.against.scenario"), scenario.getName());
				
				scenario.validate(inputXml);
				result = true;
			}
			catch (Exception e) {
				
				log.error(I18nHelper.str("exception.validating.input.xml"), e.getMessage());
				
				failMsg = e.getMessage();
				// As above, the parse error arrives as the cause of the thrown exception.
				if (e.getCause() instanceof SAXParseException) {
					
					SAXParseException spe = (SAXParseException) e.getCause();
					failMsg += I18nHelper.str("line.0.column.11", spe.getLineNumber(), spe.getColumnNumber());
				}
			}

	        ValidationCompletedEvent evt = new ValidationCompletedEvent(result, failMsg);
	        ExamineApp.get().getEventRouter().fire(evt);
		}
		else {

			ExamineApp.get().showError(I18nHelper.str("error2"), I18nHelper.str("could.not.find.validation.scenario"));
		}
	}
}
