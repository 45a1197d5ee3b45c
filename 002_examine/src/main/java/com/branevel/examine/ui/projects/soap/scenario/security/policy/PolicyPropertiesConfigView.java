/*
 * Builds a Vaadin form for the WS-Security policy settings of a scenario: time-to-live, username
 * token, signature alias, encryption alias and a response-verification flag. The constructor lays
 * out every component, from top to bottom. displayPolicy copies a PolicySecurityConfig into the
 * fields and into the keyStore and trustStore references, and updatePolicy writes them back.
 * Between those two calls, the Select and Remove links change each alias text field together with
 * its store reference. Select opens a keystore dialog whose handleOk reads the chosen tree item
 * and takes the store from that item's parent.
 */
package com.branevel.examine.ui.projects.soap.scenario.security.policy;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.security.keystore.KeyStoreInfo;
import com.branevel.examine.domain.security.keystore.UserKeyStore;
import com.branevel.examine.domain.soap.security.PolicySecurityConfig;
import com.branevel.examine.ui.security.keystore.KeyStoreItemType;
import com.branevel.examine.ui.security.keystore.SelectKeystoreAliasDialog;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.tree.TreeItem;
import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PolicyPropertiesConfigView extends VerticalLayout
{
   /**
    * The h4 label keys are passed to Label with CONTENT_XHTML, so their text is rendered as XHTML
    * markup rather than as plain text.
    */
   public static final String LBL_VERIFY_RESPONSE = I18nHelper.str ("verify.response.conforms.to.policy");
   public static final String LBL_TTL = I18nHelper.str ("h4.time.to.live.h4");
   public static final String LBL_VAL_SECS = I18nHelper.str ("value.secs");

   // Username Token
   public static final String LBL_UT = I18nHelper.str ("h4.username.token.h4");
   public static final String LBL_USER = I18nHelper.str ("user1");
   public static final String LBL_PWD = I18nHelper.str ("password");
   public static final String LBL_SHOW_PWD = I18nHelper.str ("show.password1");
   // Sign Alias
   public static final String LBL_SIGN = I18nHelper.str ("h4.signature.h4");
   
   // Alias selection and Encryption
   public static final String LBL_ALIAS = I18nHelper.str ("alias");
   public static final String LBL_SEL = I18nHelper.str ("select");
   public static final String LBL_REMOVE = I18nHelper.str ("remove");
   public static final String LBL_ENC = I18nHelper.str ("h4.encryption.h4");
   
   // Time to Live
   TextField tfTTL;
   
   // Username Token
   TextField tfUser;
   /**
    * The password field starts masked, and the cbShowPwd listener flips the masking.
    */
   TextField tfPwd;
   // Sign Alias
   TextField tfSignAlias;
   // Encryption Alias
   TextField tfEncAlias;

   /**
    * The alias buttons open the selection dialogs, and the keyStore and trustStore fields hold the
    * stores the chosen aliases came from.
    */
   CheckBox cbShowPwd;
   Button btnSignAlias;
   Button btnEncAlias;
   
   // keystore containing the signature
   UserKeyStore keyStore;
   // keystore containing the rec cert
   UserKeyStore trustStore;
   
   // verify response conforms to policy
   CheckBox cbVerifyResponse;

   private static final Logger logger = LoggerFactory.getLogger (PolicyPropertiesConfigView.class);

   /**
    * Every field is assigned during construction, so displayPolicy and updatePolicy can use them
    * at any time after the view exists.
    */
   public PolicyPropertiesConfigView ()
   {
      initUI ();
   }

   /**
    * The order of these calls is the vertical order of the sections: TTL, username token,
    * signature, encryption, then the verify checkbox.
    */
   private void initUI ()
   {
      addTimeToLiveField ();
      addUsernameTokenFields ();
      addSignAlias ();
      addEncAlias ();
      addVerifyResponseField ();
   }
   
   
   private void addTimeToLiveField ()
   {
      addComponent (new Label (LBL_TTL, Label.CONTENT_XHTML));
      
      HorizontalLayout hlTtl = new HorizontalLayout ();
      hlTtl.setSpacing (true);
      
      Label lblTtl = new Label (LBL_VAL_SECS);
      // The TTL, user and password labels all use a fixed 100px width, so their text fields line
      // up in one column.
      lblTtl.setWidth ("100px");
      hlTtl.addComponent (lblTtl);
      
      tfTTL = new TextField ();
      tfTTL.setWidth ("200px");
      hlTtl.addComponent (tfTTL);
      
      addComponent (hlTtl);
   }

   private void addUsernameTokenFields ()
   {
      addComponent (new Label (LBL_UT, Label.CONTENT_XHTML));

      HorizontalLayout hlUser = new HorizontalLayout ();
      hlUser.setSpacing (true);

      Label lblUser = new Label (LBL_USER);
      lblUser.setWidth ("100px");
      hlUser.addComponent (lblUser);

      tfUser = new TextField ();
      tfUser.setWidth ("200px");

      hlUser.addComponent (tfUser);
      addComponent (hlUser);

      HorizontalLayout hlPwd = new HorizontalLayout ();
      hlPwd.setSpacing (true);
      // A top-only margin separates the password row from the user row above it.
      hlPwd.setMargin (true, false, false, false);

      Label lblPwd = new Label (LBL_PWD);
      lblPwd.setWidth ("100px");

      hlPwd.addComponent (lblPwd);

      tfPwd = new TextField ();
      tfPwd.setSecret (true);
      tfPwd.setWidth ("200px");

      hlPwd.addComponent (tfPwd);

      cbShowPwd = new CheckBox (LBL_SHOW_PWD);
      // Immediate mode sends each click to the server at once, so the masking changes as soon as
      // the box is toggled.
      cbShowPwd.setImmediate (true);
      cbShowPwd.addListener (new Property.ValueChangeListener ()
      {
         public void valueChange (Property.ValueChangeEvent event)
         {
            // The listener flips the field's current state and ignores the checkbox value.
            // Starting masked, the first click unmasks and the second masks again.
            if (tfPwd.isSecret ())
               tfPwd.setSecret (false);
            else
               tfPwd.setSecret (true);
         }

      });

      hlPwd.addComponent (cbShowPwd);

      addComponent (hlPwd);
   }

   private void addSignAlias ()
   {
      addComponent (new Label (LBL_SIGN, Label.CONTENT_XHTML));

      HorizontalLayout hlSign = new HorizontalLayout ();
      hlSign.setSpacing (true);
      hlSign.addComponent (new Label (LBL_ALIAS));

      tfSignAlias = new TextField ();
      tfSignAlias.setWidth ("150px");
      // The field is disabled, so the user cannot type an alias. It is set only by the dialog's
      // handleOk, by Remove and by displayPolicy.
      tfSignAlias.setEnabled (false);
      hlSign.addComponent (tfSignAlias);

      btnSignAlias = new LinkButton (LBL_SEL, new Button.ClickListener ()
      {
         public void buttonClick (Button.ClickEvent event)
         {
            // The dialog's result arrives later through handleOk, not as a return value of this
            // call.
            showSelectKeystoreAliasDialog ();
         }
      });
      hlSign.addComponent (btnSignAlias);

      hlSign.addComponent (new LinkButton (LBL_REMOVE, new Button.ClickListener ()
      {
         public void buttonClick (Button.ClickEvent event)
         {
            // Remove clears the store reference and the alias text together, so updatePolicy then
            // writes a null keystore and an empty signature alias.
            keyStore = null;
            tfSignAlias.setValue ("");
         }
      }));

      addComponent (hlSign);
   }

   private void addVerifyResponseField ()
   {
      // The checkbox gets its own layout so that a top margin can separate it from the encryption
      // row.
      VerticalLayout vl = new VerticalLayout ();
      vl.setSpacing (true);
      vl.setMargin (true, false, false, false);
      
      cbVerifyResponse = new CheckBox (LBL_VERIFY_RESPONSE);
      vl.addComponent (cbVerifyResponse);
      addComponent (vl);
   }
   
   /**
    * Only handleOk is overridden here, so which tree items enable OK is left to the base dialog.
    * The encryption dialog also overrides handleClickedItem.
    */
   private void showSelectKeystoreAliasDialog ()
   {
      SelectKeystoreAliasDialog dlg = new SelectKeystoreAliasDialog ()
      {
         @Override
         protected void handleOk ()
         {
            Object selectedItemId = ksTree.getValue ();
            Item item = ksTree.getItem (selectedItemId);

            // The "keystore.item" property holds the TreeItem for the selected node. When it is
            // null, both the alias field and keyStore stay unchanged.
            TreeItem treeItem = (TreeItem) item.getItemProperty ("keystore.item").getValue ();
            if (treeItem != null)
            {
               String alias = (String) item.getItemProperty ("keystore.item.name").getValue ();
               tfSignAlias.setValue (alias);
               // The alias text is set before the store lookup, so a node without a parent updates
               // the text but leaves keyStore as it was.
               updateSignatureStore (treeItem);
            }
         }
      };

      // Adding the dialog to the main window shows it as a sub-window over the application.
      ExamineApp.get ().getMainWindow ().addWindow (dlg);
   }

   private void updateSignatureStore (TreeItem aliasItem)
   {
      // The parent of an alias node is its keystore node, and that node's data is cast to
      // KeyStoreInfo to reach the UserKeyStore.
      TreeItem ksTreeItem = aliasItem.getParent ();
      if (ksTreeItem != null)
      {
         KeyStoreInfo ksInfo = (KeyStoreInfo) ksTreeItem.getData ();
         keyStore = ksInfo.getUserKeyStore ();
      }
   }

   private void addEncAlias ()
   {
      addComponent (new Label (LBL_ENC, Label.CONTENT_XHTML));

      HorizontalLayout hlEnc = new HorizontalLayout ();
      hlEnc.setSpacing (true);
      hlEnc.addComponent (new Label (LBL_ALIAS));

      tfEncAlias = new TextField ();
      tfEncAlias.setWidth ("150px");
      tfEncAlias.setEnabled (false);
      hlEnc.addComponent (tfEncAlias);

      btnEncAlias = new LinkButton (LBL_SEL, new Button.ClickListener ()
      {
         public void buttonClick (Button.ClickEvent event)
         {
            showEncryptionAliasDialog ();
         }
      });
      hlEnc.addComponent (btnEncAlias);

      hlEnc.addComponent (new LinkButton (LBL_REMOVE, new Button.ClickListener ()
      {
         public void buttonClick (Button.ClickEvent event)
         {
            // Clears the encryption store together with its alias, as the signature Remove link
            // does.
            trustStore = null;
            tfEncAlias.setValue ("");
         }
      }));

      addComponent (hlEnc);
   }

   private void showEncryptionAliasDialog ()
   {
      SelectKeystoreAliasDialog dlg = new SelectKeystoreAliasDialog ()
      {
         @Override
         protected void handleClickedItem (TreeItem treeItem)
         {
            // OK is enabled only for certificate nodes. Keystore and private-key nodes disable it,
            // and any other type leaves the OK status as it was.
            KeyStoreItemType type = (KeyStoreItemType) treeItem.getType ();
            switch (type)
            {
               case CERTIFICATE:
                  setOkStatus (true);
                  break;

               case KEYSTORE:
               case PRIVATE_KEY:
                  setOkStatus (false);
                  break;

               default:
                  break;
            }
         }

         @Override
         protected void handleOk ()
         {
            Object selectedItemId = ksTree.getValue ();
            Item item = ksTree.getItem (selectedItemId);

            TreeItem treeItem = (TreeItem) item.getItemProperty ("keystore.item").getValue ();
            if (treeItem != null)
            {
               String alias = (String) item.getItemProperty ("keystore.item.name").getValue ();
               tfEncAlias.setValue (alias);
               // The certificate's parent node supplies the trust store, which is the same lookup
               // the signature dialog uses.
               updateEncryptionStore (treeItem);
            }
         }
      };

      ExamineApp.get ().getMainWindow ().addWindow (dlg);
   }
   
   private void updateEncryptionStore (TreeItem certTreeItem)
   {
      TreeItem storeTreeItem = certTreeItem.getParent ();
      if (storeTreeItem != null)
      {
         KeyStoreInfo ksInfo = (KeyStoreInfo) storeTreeItem.getData ();
         trustStore = ksInfo.getUserKeyStore ();
      }
   }

   public void displayPolicy (PolicySecurityConfig policyConfig)
   {
      logger.trace (I18nHelper.str ("displaying.policy.security.config.information"));
      
      // The TTL is turned into text by concatenation, so 300 is shown as "300".
      tfTTL.setValue (policyConfig.getTtl () + "");
      
      tfUser.setValue (policyConfig.getWssUser ());
      tfPwd.setValue (policyConfig.getPassword ());

      tfSignAlias.setValue (policyConfig.getSignAlias ());
      tfEncAlias.setValue (policyConfig.getEncryptionAlias ());

      // The config's store references are held as they are. Select and Remove then replace only
      // these view fields until updatePolicy writes them back.
      keyStore = policyConfig.getKeyStore ();
      trustStore = policyConfig.getTrustStore ();
      // Boolean.TRUE.equals leaves the box unchecked for both false and null.
      cbVerifyResponse.setValue (Boolean.TRUE.equals(policyConfig.isVerifyResponseConformsToPolicy ()));
   }

   public void updatePolicy (PolicySecurityConfig policyConfig)
   {
      logger.trace (I18nHelper.str ("updating.policy.security.config.instance"));
      
      String ttlVal = (String)tfTTL.getValue ();
      Integer ttl = null;
      try
      {
         // Any text that does not parse as an int falls back to 300. For example, "60" gives 60,
         // while "abc", "" or a null value throw NumberFormatException and give 300. "-5" parses
         // and is kept as -5.
         ttl = Integer.parseInt (ttlVal);
      }
      catch (NumberFormatException e)
      {
         ttl = 300;
      }
      
      policyConfig.setTtl (ttl);
      policyConfig.setWssUser ((String) tfUser.getValue ());
      policyConfig.setPassword ((String) tfPwd.getValue ());

      policyConfig.setSignAlias ((String) tfSignAlias.getValue ());
      policyConfig.setEncryptionAlias ((String) tfEncAlias.getValue ());

      // Writes whichever stores the dialogs or Remove links last left in the view, or the ones
      // displayPolicy loaded.
      policyConfig.setKeyStore (keyStore);
      policyConfig.setTrustStore (trustStore);
      
      
      
      // An unset checkbox value counts as false.
      policyConfig.setVerifyResponseConformsToPolicy (Boolean.TRUE.equals(cbVerifyResponse.getValue ()));
   }

}
