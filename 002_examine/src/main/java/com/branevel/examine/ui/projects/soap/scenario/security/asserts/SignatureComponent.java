/*
 * Builds the Vaadin form for editing a signature security assertion: a private-key alias picker,
 * sign-body and sign-timestamp checkboxes, a table of extra element parts, and a collapsible panel
 * of key-identifier and algorithm choices. Instances come from get(), which runs init so that
 * buildLayout creates every widget before configure or getAssertion touch them. configure copies
 * an existing SignatureAssertion into the widgets, and getAssertion writes the widget state back
 * into that same object, or a new one, and returns it. The alias and part dialogs report back
 * through handleSelectKeyAlias and handleAddElementPart. The scenario given to setSoapScenario
 * supplies the request XML for the part picker.
 */
package com.branevel.examine.ui.projects.soap.scenario.security.asserts;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.security.keystore.UserKeyStore;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.soap.security.SecurityAssertion;
import com.branevel.examine.domain.soap.security.assertions.ElementPart;
import com.branevel.examine.domain.soap.security.assertions.SignatureAssertion;
import com.branevel.examine.ui.projects.soap.scenario.security.asserts.events.AddElementPartEvent;
import com.branevel.examine.ui.projects.soap.scenario.security.asserts.events.KeyAliasSelectedEvent;
import com.branevel.examine.ui.security.keystore.SelectKeystoreAliasDialog;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.terminal.Resource;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class SignatureComponent extends VerticalLayout 
    implements ISecurityComponent {

  public static final String CAPTION = I18nHelper.str("signature");
  public static final String DESCRIPTION = 
                  I18nHelper.str("sign.the.soap.request.body.or.other.parts.using.a.private.key");
  public static final String LBL_PVT_KEY = I18nHelper.str("private.key.alias");

  /**
   * Holds the assertion last passed to configure, or one created on demand; getAssertion changes
   * and returns this same instance rather than building a copy.
   */
  private SignatureAssertion assertion;
  
  private static final String SIGN_BODY = I18nHelper.str("sign.body");
  private static final String SIGN_TS = I18nHelper.str("sign.timestamp");
  private static final String ADV_CFG = I18nHelper.str("advanced.configuration"); 
  private final String BUTTON_SELECT = I18nHelper.str("select1"); 
  
  private ElementPartsTable tblParts;
  private final String BUTTON_DELETE = I18nHelper.str("delete");
  private final String BUTTON_ADD_PART = I18nHelper.str("add.part");
  
  private CheckBox cbSignBody;
  private CheckBox cbSignTS;
  private Label lblAlias;
  public static final String ICON_WIDGET_CLOSED = "/icons/widget_closed.gif";
  public static final String ICON_WIDGET_OPEN = "/icons/widget_open.gif";
  private SignatureDetailsComponent sigDetails;
  /**
   * Key store that goes with the chosen alias; it comes from the alias dialog event or from a
   * configured assertion and is written back in getAssertion.
   */
  private UserKeyStore userKeyStore;
  private Label lblSelectedAlias;
  private final String LABEL_SELECTED_ALIAS = I18nHelper.str("selected.alias2");
  
  /**
   * Set through setSoapScenario; while it is null, the add-part button appends an empty table row
   * instead of opening the element dialog.
   */
  private SoapScenario scenario;
  
  /**
   * Protected so that callers go through get(), which builds the layout before returning the
   * component.
   */
  protected SignatureComponent() {  }
  
  public static SignatureComponent get() {
    SignatureComponent comp = new SignatureComponent();
    comp.init();
    return comp;
  }
  
  protected void init() {
    buildLayout();
  }
  
  public void handleAddElementPart(AddElementPartEvent evt) {
    ElementPart part = evt.getPart();
    tblParts.addPart(part);
  }

  /**
   * Called from the alias dialog's doFireEvent; it shows the "selected alias" caption and puts the
   * alias into lblAlias, which getAssertion later reads back as the alias.
   */
  public void handleSelectKeyAlias(KeyAliasSelectedEvent evt) {
    userKeyStore = evt.getUserKeyStore();
    lblSelectedAlias.setVisible(true);
    lblAlias.setValue(evt.getAlias());
  }
  
  @Override
  public void configure(SecurityAssertion sa) {
    // A null or non-signature assertion leaves the widgets at their defaults and starts a fresh
    // SignatureAssertion.
    if (sa!=null && sa instanceof SignatureAssertion) {
      assertion = (SignatureAssertion) sa;
      
      // alias
      String alias = assertion.getAlias();
      // An empty or null alias keeps the caption hidden and lblAlias empty.
      if (StringUtils.isNotEmpty(alias)) {
        lblSelectedAlias.setVisible(true);
        lblAlias.setValue(alias);
      }
      cbSignBody.setValue(assertion.isSignBody());
      cbSignTS.setValue(assertion.isSignTimeStamp());
      
      Set<ElementPart> parts = assertion.getPartsToSign();
      // The two checkboxes stand for the body and timestamp parts, so those parts are removed
      // through the iterator from the set that getPartsToSign returned, and only the remaining
      // parts go into the table.
      Iterator iterator = parts.iterator();
      while (iterator.hasNext()) {
        ElementPart next = (ElementPart) iterator.next();
        //XXX: since the timestamp and body info is captured in other fields...
        if(ElementPart.isSoapBodyPart(next) || ElementPart.isTimestampPart(next)) {
          iterator.remove();
        }
      }
      getPartsTable().loadParts(parts);
      
      // advanced signature configuration...
      sigDetails.setSignatureKeyId(assertion.getSigKeyId());
      sigDetails.setSignatureAlgorithm(assertion.getSigAlg());
      sigDetails.setSignatureDigestAlgorithm(assertion.getSigDigestAlg());
      // The stored key store is kept so that getAssertion hands it back even if the user never
      // reopens the alias dialog.
      userKeyStore = assertion.getUserKeyStore();
    } else {
      assertion = new SignatureAssertion();
    }
  }

  @Override
  public SecurityAssertion getAssertion() {
    // If configure was never called, the first call creates the assertion, and later calls update
    // it.
    if (assertion==null) {
      assertion = new SignatureAssertion();
    }
    assertion.setSignBody((Boolean)cbSignBody.getValue());
    assertion.setSignTimeStamp((Boolean)cbSignTS.getValue());
    // The alias is the label text, so it is the empty string when no alias was chosen or
    // configured.
    assertion.setAlias((String) lblAlias.getValue());
    // Parts come only from the table, so the body and timestamp parts removed in configure survive
    // only as the two checkbox flags.
    assertion.setPartsToSign(getPartsTable().getParts());
    assertion.setSigKeyId(sigDetails.getSignatureKeyId());
    assertion.setSigAlg(sigDetails.getSignatureAlgorithm());
    assertion.setSigDigestAlg(sigDetails.getSignatureDigestAlgorithm());
    assertion.setUserKeyStore(userKeyStore);
    return assertion;
  }

  @Override
  public void setSoapScenario(SoapScenario scenario) {
    this.scenario = scenario;
  }
  
  protected void buildLayout() {
    setSpacing(true);
    setMargin(true);
    
    Label lblDesc = new Label(DESCRIPTION);
    lblDesc.setStyleName("security-assertion-description");
    addComponent(lblDesc);
    
    // The order of these calls fixes the on-screen order: description, alias row, checkboxes, part
    // buttons, parts table, then the advanced toggle and its panel.
    addSelectAlias();
    addSignCheckBoxes();
    addPartsButtons();
    addComponent(getPartsTable());
    
    addAdvancedConfig();
  }
  
  private void addAdvancedConfig() {
    final Resource icoClosed = ResourceUtils.getIcon(ICON_WIDGET_CLOSED);
    final Resource icoOpen = ResourceUtils.getIcon(ICON_WIDGET_OPEN);
    
    sigDetails = new SignatureDetailsComponent();
    // The details panel starts hidden; the link below toggles its visibility and swaps the icon to
    // match.
    sigDetails.setVisible(false);
    LinkButton btnAdvCfg = new LinkButton(ADV_CFG, icoClosed,
        new Button.ClickListener() {
      public void buttonClick(Button.ClickEvent event) {
        Button button = event.getButton();
        // This reads the state before the toggle: a panel that was open becomes hidden and gets
        // the closed icon, and the reverse.
        boolean isDetailsOpen = sigDetails.isVisible();
        sigDetails.setVisible(!isDetailsOpen);
        if(isDetailsOpen) button.setIcon(icoClosed);
        else button.setIcon(icoOpen);
      }
    });
    addComponent(btnAdvCfg);
    addComponent(sigDetails);
  }

  private void addSelectAlias() {
    HorizontalLayout hl = new HorizontalLayout();
    hl.setSpacing(true);
    Label lblPvtKey = new Label(LBL_PVT_KEY);
    hl.addComponent(lblPvtKey);
    Button btnSelectAlias = new Button(BUTTON_SELECT);
    btnSelectAlias.setStyleName("small");
    btnSelectAlias.addListener(new Button.ClickListener() {
      @Override
      public void buttonClick(Button.ClickEvent event) {
        showKeyStoreAliasDialog();
      }
    });
    hl.addComponent(btnSelectAlias);
    lblSelectedAlias = new Label(LABEL_SELECTED_ALIAS);
    hl.addComponent(lblSelectedAlias);
    lblSelectedAlias.setVisible(false);
    lblAlias = new Label("");
    hl.addComponent(lblAlias);
    addComponent(hl);
  }
  
  private void showKeyStoreAliasDialog() {
    // The anonymous dialog subclass routes its selection event back into handleSelectKeyAlias; the
    // dialog is opened as a sub-window of the application's main window.
    SelectKeystoreAliasDialog dlg = new SelectKeystoreAliasDialog() {

      @Override
      protected void doFireEvent(KeyAliasSelectedEvent evt) {
        handleSelectKeyAlias(evt);
      }
      
    };
    ExamineApp.get().getMainWindow().addWindow(dlg);
  }
  
  private void addSignCheckBoxes() {
    FormLayout fl = new FormLayout();
    cbSignBody = new CheckBox(SIGN_BODY);
    fl.addComponent(cbSignBody);
    cbSignTS = new CheckBox(SIGN_TS);
    fl.addComponent(cbSignTS);
    fl.addComponent(cbSignBody);
    fl.addComponent(cbSignTS);
    addComponent(fl);
  }

  private void addPartsButtons() {
    HorizontalLayout hlBtns = new HorizontalLayout();
    hlBtns.setSpacing(true);
    Button btnAddPart = new Button(BUTTON_ADD_PART);
    btnAddPart.setStyleName("small");
    btnAddPart.addListener(new Button.ClickListener() {
      public void buttonClick(Button.ClickEvent event) {
        if (scenario!=null) {
          // This dialog returns the chosen element through handleAddElementPart, which appends it
          // to the parts table.
          SelectElementDialog dlg = new SelectElementDialog() {
            @Override
            protected void doFireEvent(AddElementPartEvent evt) {
              handleAddElementPart(evt);
            }
          };
          String reqXml = scenario.getRequest().getRequestEnv();
          logger.trace(I18nHelper.str("populating.dialog.with.xml.01", reqXml));
  
          // The tree is filled from the scenario request's envelope XML so the user picks one of
          // its elements before the dialog is shown.
          dlg.populateTree(reqXml);
          ExamineApp.get().getMainWindow().addWindow(dlg);
        } else {
          logger.debug(I18nHelper.str("scenario.information.not.available.adding.empty.row.to.parts.table"));
          getPartsTable().addRow();
        }
      }
    });
    hlBtns.addComponent(btnAddPart);
    Button btnDelPart = new Button(BUTTON_DELETE);
    btnDelPart.setStyleName("small");
    btnDelPart.addListener(new Button.ClickListener() {
      public void buttonClick(Button.ClickEvent event) {
        // Removes the rows currently selected in the shared parts table.
        getPartsTable().deleteSelectedRows();
      }
    });
    hlBtns.addComponent(btnDelPart);
    addComponent(hlBtns);
  }
  
  /**
   * Creates the table on first use, so buildLayout, configure, getAssertion and the button
   * listeners all share one instance.
   */
  private ElementPartsTable getPartsTable() {
    if (tblParts==null) {
      tblParts = new ElementPartsTable();
    }
    return tblParts;
  }
}
