/*
 * A dialog that shows a neethi Policy as formatted XML. The window sizes itself, centres itself
 * and hosts one ShowPolicyComponent. display hands the policy to that component. The component
 * converts the policy to a dom4j element, formats the element's document and puts the text into a
 * single preformatted label. Failures show up as a message or as a component error on that label.
 */
package com.branevel.examine.ui.projects.soap.scenario.security.policy;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.policy.PolicyUtils;
import com.branevel.examine.domain.utils.xml.XmlFormattingUtils;
import com.branevel.examine.ui.utils.dialogs.BaseDialog;
import com.vaadin.terminal.SystemError;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

import org.apache.commons.lang.StringUtils;
import org.apache.neethi.Policy;
import org.dom4j.Element;

public class ShowPolicyWindow extends BaseDialog
{
   public static final String WINDOW_TITLE = I18nHelper.str ("request.policy.details");
   
   /** The main component */
   private ShowPolicyComponent mainComp = new ShowPolicyComponent ();

   /**
    * Constructor
    */
   public ShowPolicyWindow ()
   {
      // Both sizes are percentages, so the dialog scales with the browser window.
      setHeight ("40%");
      setWidth ("50%");
      center ();
      
      setContent (mainComp);
      setCaption (WINDOW_TITLE);
      
      setClosable (true);
   }

   public void display (Policy policy)
   {
      mainComp.displayPolicy (policy);
   }
   
   class ShowPolicyComponent extends VerticalLayout
   {
      private VerticalLayout vlPolicyContainer;
      private Label lblPolicy;

      /**
       * Constructor
       */
      ShowPolicyComponent ()
      {
         initUI ();
      }

      private void initUI ()
      {
         setMargin (true);
         setSpacing (true);

         addComponent (getPolicyContainer ());
      }

      private Component getPolicyContainer ()
      {
         // The container is created lazily. Because initUI calls this method during construction,
         // lblPolicy exists before displayPolicy can run.
         if (vlPolicyContainer == null)
         {
            vlPolicyContainer = new VerticalLayout ();
            vlPolicyContainer.setWidth ("100%");
            
            
            // Preformatted content keeps the line breaks and indentation of the formatted XML.
            lblPolicy = new Label ("",Label.CONTENT_PREFORMATTED);
            vlPolicyContainer.addComponent (lblPolicy);

            addComponent (vlPolicyContainer);
         }
         return vlPolicyContainer;
      }
      
      void displayPolicy (Policy policy)
      {
         if (policy != null)
         {
            try
            {
               Element elem = PolicyUtils.toElement (policy);
               // When PolicyUtils returns no element, the label keeps its previous text.
               if (elem != null)
               {
                  String xml = XmlFormattingUtils.getFormattedXml (elem.getDocument ());
                  // An empty formatting result is replaced by a message, and the label is also
                  // flagged with an error showing that message.
                  if(StringUtils.isEmpty(xml))
                  {
                     xml = I18nHelper.str("could.not.get.formatted.xml.for.policy.content");
                     lblPolicy.setComponentError(new SystemError(xml));
                  }
                  
                  lblPolicy.setValue (xml);
                  
               }
            }
            catch (Exception e)
            {
               // Any conversion or formatting exception becomes a component error, and the label
               // text stays as it was.
               lblPolicy.setComponentError (new SystemError ("Could not convert Policy into XML; Error: " + e.getMessage ()));
            }
         }
         else
            lblPolicy.setValue (I18nHelper.str("could.not.get.effective.request.policy"));
      }

   }

}
