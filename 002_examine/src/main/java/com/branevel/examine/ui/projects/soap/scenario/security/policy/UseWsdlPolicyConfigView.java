/*
 * Configures a scenario's security so that it uses the policy from its WSDL. display records the
 * scenario and fills the port combo with endpoints whose binding matches the scenario's binding.
 * If the scenario already has a PolicySecurityConfig, display also selects its port and shows its
 * settings in the embedded PolicyPropertiesConfigView. update needs a selected port, then makes
 * sure the scenario holds a PolicySecurityConfig, creating one or replacing a
 * NonPolicySecurityConfig. It copies the form into that config and stores the port QName on the
 * request. The view-policy link asks PolicyManager for the effective request policy of the current
 * scenario and port.
 */
package com.branevel.examine.ui.projects.soap.scenario.security.policy;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.policy.PolicyManager;
import com.branevel.examine.domain.soap.request.SoapRequest;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.soap.security.NonPolicySecurityConfig;
import com.branevel.examine.domain.soap.security.PolicySecurityConfig;
import com.branevel.examine.domain.soap.security.SecurityConfig;
import com.branevel.examine.domain.soap.security.SecurityConfigManager;
import com.branevel.examine.domain.utils.jpa.PersistableQName;
import com.branevel.examine.ui.projects.soap.scenario.ScenarioUpdateException;
import com.branevel.examine.ui.projects.soap.scenario.viewers.IScenarioDetailsViewer;
import com.branevel.examine.ui.projects.soap.scenario.viewers.IScenarioUpdater;
import com.branevel.examine.ui.utils.LinkButton;
import com.vaadin.data.Item;
import com.vaadin.terminal.UserError;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

import java.util.Collection;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.cxf.service.Service;
import org.apache.cxf.service.model.EndpointInfo;
import org.apache.cxf.service.model.ServiceInfo;
import org.apache.neethi.Policy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UseWsdlPolicyConfigView extends VerticalLayout implements IScenarioDetailsViewer, IScenarioUpdater
{
   public static final String LBL_TITLE = I18nHelper.str ("h4.specify.the.configuration.properties.h4");
   public static final String PORT_NAME_MUST_BE_SELECTED = I18nHelper.str ("port.name.must.be.selected");

   /**
    * A single instance, created by getLocalPropertiesConfig, holds the TTL, user and alias fields
    * that are edited here.
    */
   PolicyPropertiesConfigView localPropsView;
   
   private static final Logger logger = LoggerFactory.getLogger (UseWsdlPolicyConfigView.class);
   
   private ComboBox cboPorts;
   
   /**
    * Each combo item stores the endpoint's full QName under this property. The item id itself is
    * only the local part.
    */
   private final String PROP_PORT_NAME = "port.qname";
   
   /**
    * Set by display and read by showEffectivePolicy. Until display runs it is null.
    */
   private SoapScenario currentScenario;
   
   public UseWsdlPolicyConfigView ()
   {
      initUI ();
   }

   private void initUI ()
   {
      setSpacing (true);
      setMargin (true);
      addComponent (new Label (LBL_TITLE, Label.CONTENT_XHTML));
      
      addComponent (getAvailablePortsComponent ());
      addComponent (getLocalPropertiesConfig ());
   }

   private Component getAvailablePortsComponent ()
   {
      HorizontalLayout hlPorts = new HorizontalLayout ();
      hlPorts.setSpacing (true);
      
      Label lblName = new Label (I18nHelper.str ("port.name"));
      hlPorts.addComponent (lblName);

      cboPorts = new ComboBox ();
      cboPorts.setWidth ("200px");
      
      // Registering the property lets every added item carry a QName, with null as the default.
      cboPorts.addContainerProperty (PROP_PORT_NAME, QName.class, null);
      cboPorts.setInputPrompt (I18nHelper.str ("please.select.a.port"));
      hlPorts.addComponent (cboPorts);
      
      LinkButton btnViewPolicy = new LinkButton (I18nHelper.str ("view.effective.policy"), new Button.ClickListener ()
      {
         public void buttonClick (Button.ClickEvent event)
         {
            showEffectivePolicy ();
         }
      });
      
      hlPorts.addComponent (btnViewPolicy);
      
      hlPorts.setComponentAlignment (lblName, Alignment.MIDDLE_CENTER);
      hlPorts.setComponentAlignment (btnViewPolicy, Alignment.MIDDLE_CENTER);
      
      return hlPorts;
   }
   
   private void showEffectivePolicy()
   {
      // The combo value is the selected local-part id. If no matching item is found, or the item
      // has no QName, the link does nothing.
      Object portName = cboPorts.getValue ();
      
      Item item = cboPorts.getItem (portName);
      if(item != null)
      {
         QName portQName = (QName) item.getItemProperty (PROP_PORT_NAME).getValue ();
         if(portQName != null)
         {
            PolicyManager policyMgr = ConfigUtil.get ().getBean (PolicyManager.class);
            // When the manager returns no policy, the notification shows the port's local name as
            // parameter 0 instead of opening a window.
            Policy policy = policyMgr.getEffectiveRequestPolicy (currentScenario, portQName);
            
            if(policy != null)
            {
               ShowPolicyWindow dlg = new ShowPolicyWindow ();
               dlg.display (policy);
               ExamineApp.get ().getMainWindow ().addWindow (dlg);
            }
            else
               ExamineApp.get ().showNotification (I18nHelper.str ("could.not.get.the.effective.computed.policy.for.port.0", portName));
         }
      }
   }

   private PolicyPropertiesConfigView getLocalPropertiesConfig ()
   {
      // initUI calls this method first, so the view is created during construction and is reused
      // after that.
      if (localPropsView == null)
      {
         localPropsView = new PolicyPropertiesConfigView ();
      }
      return localPropsView;
   }

   @Override
   public void display (SoapScenario scenario)
   {
      currentScenario = scenario;
      
      logger.trace (I18nHelper.str ("displaying.scenario.security.config.details.in.wsdl.policy.config.view"));
      
      // The ports are refilled before selection, because select can only pick an item that exists
      // in the combo.
      populateAvailablePorts (scenario);
      SecurityConfig secCfg = scenario.getSecurityConfig ();
      // For any other config type, the property form keeps whatever it showed before.
      if (secCfg != null && secCfg instanceof PolicySecurityConfig)
      {
         PersistableQName portName = scenario.getRequest ().getPortName ();
         // The port is selected by its local part, because that is the combo's item id.
         if(portName != null)
            cboPorts.select (portName.getLocalPart ());
         
         getLocalPropertiesConfig ().displayPolicy ((PolicySecurityConfig) secCfg);
      }
   }
   
   @SuppressWarnings ({ "rawtypes", "unchecked" })
   public void populateAvailablePorts (SoapScenario scenario)
   {
      // Clearing first means repeated display calls do not pile up duplicate ports.
      cboPorts.removeAllItems ();
      if(scenario != null)
      {
         Service service = scenario.getProject ().getService ();
         List<ServiceInfo> infoList = service.getServiceInfos ();
         if(infoList != null && !infoList.isEmpty ())
         {
            for (ServiceInfo sInfo : infoList)
            {
               Collection<EndpointInfo> endpoints = sInfo.getEndpoints ();
               if(endpoints != null && !endpoints.isEmpty ())
               {
                  for (EndpointInfo ep : endpoints)
                  {
                     QName epName = ep.getName ();
                     QName epBindingName = ep.getBinding ().getName ();
                     
                     String localPart = epName.getLocalPart ();
                     
                     // see if the endpoint is bound to the scenario's binding
                     String scenarioBindingName = scenario.getBindingName ();
                     // The binding QName is compared in its toString form. For example, namespace
                     // urn:x with local part FooBinding gives "{urn:x}FooBinding", which must
                     // equal the scenario's binding name exactly.
                     if(epBindingName.toString ().equals (scenarioBindingName))
                     {
                        logger.debug (I18nHelper.str ("adding.port.name.to.available.ports"), epName);
                        // The local part is the item id, and the full endpoint QName is stored in
                        // the item property.
                        Item item = cboPorts.addItem (localPart);
                        
                        item.getItemProperty (PROP_PORT_NAME).setValue (epName);
                     }
                  }
                  
                  // A port is auto-selected when exactly one matching port exists. The count
                  // covers items added from all service infos processed so far.
                  Collection itemIds = cboPorts.getItemIds ();
                  if(itemIds.size () == 1)
                  {
                     Object id = itemIds.iterator ().next ();
                     cboPorts.select (id);
                  }
               }
            }
         }
      }
   }

   @Override
   public void update (SoapScenario scenario)
   {
      // Validation runs first and throws ScenarioUpdateException, so nothing in the scenario
      // changes when no port is selected.
      validateFields ();
      
      // An existing PolicySecurityConfig is updated in place, and only a missing config or a
      // NonPolicySecurityConfig is replaced.
      SecurityConfig secCfg = scenario.getSecurityConfig ();
      String scenarioName = scenario.getName ();
      
      if(secCfg == null)
      {
         // add new Policy sec cfg
         logger.info (I18nHelper.str ("setting.new.ws.security.policy.config.for.scenario"), scenarioName);
         
         secCfg = new PolicySecurityConfig ();
         // The new config's name is the scenario name followed by a localized suffix.
         String configName = scenario.getName () + I18nHelper.str ("policy.sec.cfg");
         secCfg.setName (configName);
         secCfg.setUserName (ExamineApp.currentUser ());
         
         scenario.setSecurityConfig (secCfg);
      }
      else if (secCfg instanceof NonPolicySecurityConfig)
      {
         // replace the non-policy cfg with a policy cfg
         logger.info (I18nHelper.str("replacing.previous.non.policy.security.config.with.ws.security.policy.config.for.scenario") , scenarioName);
         
         // keep old name and delete old cfg
         String oldCfgName = secCfg.getName ();
         logger.info (I18nHelper.str ("deleting.old.security.config.with.name"), oldCfgName);
         
         SecurityConfigManager cfgMgr = ConfigUtil.get ().getBean (SecurityConfigManager.class);
         // The old config is deleted for this scenario before the new one takes its place. Its
         // name is kept and reused.
         cfgMgr.deleteConfigInScenario (secCfg.getId (), scenario.getId ());
         
         // new policy config
         secCfg = new PolicySecurityConfig ();
         secCfg.setName (oldCfgName);
         secCfg.setUserName (ExamineApp.currentUser ());
         
         scenario.setSecurityConfig (secCfg);
      }
      else
         logger.info (I18nHelper.str ("updating.existing.ws.security.policy.for.scenario"), scenarioName);
      
      // update the security config instance with the local property config;
      updateSecurityConfig (secCfg);
      
      // set port name to request
      SoapRequest req = scenario.getRequest ();
      
      Object itemId = cboPorts.getValue ();
      
      // validateFields has already ensured a selected value. Its stored QName is wrapped as a
      // PersistableQName for the request.
      PersistableQName pqn = PersistableQName.from ((QName) cboPorts.getItem (itemId).getItemProperty (PROP_PORT_NAME).getValue ());
      
      req.setPortName (pqn);
   }

   private void validateFields()
   {
      Object id = cboPorts.getValue ();
      if(id == null)
      {
         // The error is shown on the combo itself, and the exception carries the separate
         // PORT_NAME_MUST_BE_SELECTED message back to the caller.
         cboPorts.setComponentError (new UserError (I18nHelper.str ("please.select.a.wsdl.port")));
         throw new ScenarioUpdateException (PORT_NAME_MUST_BE_SELECTED);
      }
      
      // A successful check clears any error left on the combo by an earlier failed update.
      cboPorts.setComponentError (null);
   }
   
   private void updateSecurityConfig (SecurityConfig secCfg)
   {
     PolicySecurityConfig policySecCfg = (PolicySecurityConfig) secCfg;
     // The flag marks the config as using the WSDL policy, and the local form then supplies TTL,
     // credentials, aliases and stores.
     policySecCfg.setUseWsdlPolicy (true);
     
     getLocalPropertiesConfig ().updatePolicy (policySecCfg);
   }
}
