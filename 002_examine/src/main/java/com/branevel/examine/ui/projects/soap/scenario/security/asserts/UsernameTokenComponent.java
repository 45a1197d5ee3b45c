/*
 * Edits a WS-Security username token assertion: user name, masked password, password type, and
 * nonce and created flags. The constructor builds the form. configure fills it from an existing
 * UsernameTokenAssertion, and getAssertion reads the widgets back, updating the configured
 * assertion or creating one on first use.
 */
package com.branevel.examine.ui.projects.soap.scenario.security.asserts;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.soap.security.SecurityAssertion;
import com.branevel.examine.domain.soap.security.assertions.UsernameTokenAssertion;
import com.branevel.examine.domain.soap.security.assertions.UsernameTokenAssertion.PasswordType;
import com.vaadin.data.Property;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Select;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

public class UsernameTokenComponent extends VerticalLayout 
    implements ISecurityComponent {

  public static final String CAPTION = I18nHelper.str("username.token");
  public static final String DESCRIPTION = 
          I18nHelper.str("add.the.wss.usernametoken.soap.header.to.the.outgoing.request.soap.envelope");
  public static final String USERNAME = I18nHelper.str("username");
  public static final String PASSWORD = I18nHelper.str("password");
  
  public static final String TYPE = I18nHelper.str("type");
  
  private UsernameTokenAssertion assertion; 
  private FormLayout layout;
  
  private TextField tfUserName;
  private TextField tfPassword;
  private Select selType;
  private CheckBox cbAddNonce;
  private CheckBox cbAddCreated;
  
  public final String ADD_NONCE = I18nHelper.str("add.nonce");
  public final String ADD_CREATED = I18nHelper.str("add.created");
  private SoapScenario scenario;
  
  public UsernameTokenComponent() {
    buildLayout();
  }
  
  @Override
  public void configure(SecurityAssertion sa) {
    if (sa instanceof UsernameTokenAssertion) {
      
      assertion = (UsernameTokenAssertion) sa;
      
      tfUserName.setValue(assertion.getUsername());
      tfPassword.setValue(assertion.getPassword());
      // The select's items are the PasswordType constants themselves, so the assertion's type is
      // matched directly.
      selType.select(assertion.getPwdType());
      cbAddNonce.setValue(assertion.isAddNonce());
      cbAddCreated.setValue(assertion.isAddCreated());
    }
  }

  @Override
  public SecurityAssertion getAssertion() {
    String user = (String) tfUserName.getValue();
    // With type None the password is null whatever the field holds.
    String pwd = getPassword();
    Boolean addNonce = (Boolean) cbAddNonce.getValue();
    Boolean addCreated = (Boolean) cbAddCreated.getValue();
    PasswordType type = getType(); 

    // the password is masked so it never reaches the log
    logger.trace(I18nHelper.str("creating.ut.assertion.with.values.user.pwd.type.addnonce.addcreated"),
                  new Object[]{user, pwd == null ? null : "****", type, addNonce, addCreated});
    
    // If configure was never called, the first call creates the assertion, and later calls update
    // it in place.
    if (assertion==null) {
      assertion = new UsernameTokenAssertion(user, pwd, type, addNonce, addCreated);
    } else {
      assertion.setUsername(user);
      assertion.setPassword(pwd);
      assertion.setAddNonce(addNonce);
      assertion.setAddCreated(addCreated);
      assertion.setPwdType(type);
    }
    return assertion;
  }
  
  
  @Override
  public void setSoapScenario(SoapScenario scenario) {
    this.scenario = scenario;
  }

  
  /**
   * For example, with type None and "secret" typed in the field, the result is null; with Text or
   * Digest, the field text is returned as is.
   */
  private String getPassword() {
    String pwd = null;
    if (getType()!=UsernameTokenAssertion.PasswordType.None) {
      pwd = (String) tfPassword.getValue();
    }
    return pwd;
  }

  /**
   * The items are PasswordType constants and null selection is off, so the cast holds once the
   * default is selected.
   */
  private PasswordType getType() {
    return (PasswordType) selType.getValue();
  }

  protected void buildLayout() {
    setSpacing(true);
    setMargin(true);
    
    Label lblDesc = new Label(DESCRIPTION);
    lblDesc.setStyleName("security-assertion-description");
    addComponent(lblDesc);
    
    layout = new FormLayout();
    layout.setSpacing(true);
      
    tfUserName = new TextField(USERNAME);
    tfPassword = new TextField(PASSWORD);
    tfPassword.setSecret(true);
    selType = new Select(TYPE);
    // Immediate mode sends each type change to the server at once, so the listener below enables
    // or disables the password field as the user picks.
    selType.setImmediate(true);
    selType.setNullSelectionAllowed(false);

    selType.addItem(PasswordType.Text);
    selType.addItem(PasswordType.Digest);
    selType.addItem(PasswordType.None);
    // Text is the default; this selection happens before the listener is attached, so the password
    // field keeps its initial enabled state.
    selType.select(PasswordType.Text);
    
    selType.addListener(new Property.ValueChangeListener() {
      public void valueChange(Property.ValueChangeEvent event) {
        // Disabling only affects the field; getPassword ignores its text separately when the type
        // is None.
        if(selType.getValue().equals(PasswordType.None)) {
          tfPassword.setEnabled(false);
        } else {
          tfPassword.setEnabled(true);
        }
      }
    });
    
    cbAddNonce = new CheckBox(ADD_NONCE);
    cbAddCreated = new CheckBox(ADD_CREATED);
    
    layout.addComponent(tfUserName);
    layout.addComponent(tfPassword);
    layout.addComponent(selType);
    layout.addComponent(cbAddNonce);
    layout.addComponent(cbAddCreated);
    
    addComponent(layout);
  }

}
