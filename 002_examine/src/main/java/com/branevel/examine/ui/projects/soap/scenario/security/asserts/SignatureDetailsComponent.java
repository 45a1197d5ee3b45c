/*
 * Shows a two-column grid of labelled drop-downs for the signature key identifier, the signature
 * algorithm and the digest algorithm, used as the advanced panel of the signature editor. The
 * algorithm choices come from two static lists of XML Signature algorithm URIs, filled once when
 * the class loads. The key identifiers come from the WSKeyIdentifiers enum. The getters return the
 * selected value as a string, and the setters select an item by that same string, so values pass
 * through an assertion unchanged.
 */
package com.branevel.examine.ui.projects.soap.scenario.security.asserts;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.vaadin.data.Item;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Select;

import java.util.ArrayList;
import java.util.List;

public class SignatureDetailsComponent extends GridLayout {
    
  private Select sigKeyIdCombo;
  private Select sigAlgCombo;
  private Select sigDigAlgCombo;
  
  private final String PROP_LABEL = "label";
  /**
   * Shared by every instance; the combo item ids are these exact URI strings, and
   * getSignatureAlgorithm returns one of them.
   */
  private static List<String> sigAlg = new ArrayList<String>();
  private static List<String> sigDigAlg;
  
  static {
    sigAlg.add("http://www.w3.org/2001/04/xmldsig-more#rsa-md5");
    sigAlg.add("http://www.w3.org/2000/09/xmldsig#dsa-sha1");
    sigAlg.add("http://www.w3.org/2000/09/xmldsig#rsa-sha1");
    sigAlg.add("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256");
    sigAlg.add("http://www.w3.org/2001/04/xmldsig-more#rsa-sha384");
    sigAlg.add("http://www.w3.org/2001/04/xmldsig-more#rsa-sha512");
    sigAlg.add("http://www.w3.org/2001/04/xmldsig-more#rsa-ripemd160");
    sigAlg.add("http://www.w3.org/2000/09/xmldsig#hmac-sha1");
    sigAlg.add("http://www.w3.org/2001/04/xmldsig-more#hmac-sha256");
    sigAlg.add("http://www.w3.org/2001/04/xmldsig-more#hmac-sha384");
    sigAlg.add("http://www.w3.org/2001/04/xmldsig-more#hmac-sha512");
    sigAlg.add("http://www.w3.org/2001/04/xmldsig-more#hmac-ripemd160");
  }
  
  static {
    sigDigAlg = new ArrayList<String>();
    sigDigAlg.add("http://www.w3.org/2001/04/xmldsig-more#md5");
    sigDigAlg.add("http://www.w3.org/2000/09/xmldsig#sha1");
    sigDigAlg.add("http://www.w3.org/2001/04/xmlenc#sha256");
    sigDigAlg.add("http://www.w3.org/2001/04/xmldsig-more#sha384");
    sigDigAlg.add("http://www.w3.org/2001/04/xmlenc#sha512");
    sigDigAlg.add("http://www.w3.org/2001/04/xmlenc#ripemd160");
  }

  public SignatureDetailsComponent() {
    initUI();
  }

  /**
   * Each add method places a label and then its combo, so the grid fills row by row with the label
   * in column 0 and the combo in column 1; three of the five rows are used.
   */
  private void initUI() {
    setWidth("100%");
    setSpacing(true);
    setColumnExpandRatio(0, 0.2f);
    setColumnExpandRatio(1, 0.5f);
    setColumns(2);
    setRows(5);
    addSigKeyId();
    addSigAlgo();
    addSigDigestAlgo();
  }

  private void addSigDigestAlgo() {
    Label lblSigDigAlg = new Label(I18nHelper.str("signature.digest.algorithm"));
    addComponent(lblSigDigAlg);
    addComponent(getSigDigAlgCombo());
  }

  private Component getSigDigAlgCombo() {
    sigDigAlgCombo = new Select();
    sigDigAlgCombo.setWidth("400px");
    // Null selection is off so the user cannot clear the digest choice; the item selected below is
    // the default until setSignatureDigestAlgorithm runs.
    sigDigAlgCombo.setNullSelectionAllowed(false);
    for (String id : sigDigAlg) {
      sigDigAlgCombo.addItem(id);
    }
    sigDigAlgCombo.select("http://www.w3.org/2000/09/xmldsig#sha1");
    return sigDigAlgCombo;
  }

  private void addSigAlgo() {
    Label lblSigAlg = new Label(I18nHelper.str("signature.algorithm"));
    addComponent(lblSigAlg);
    addComponent(getSigAlgCombo());
    setComponentAlignment(lblSigAlg, Alignment.MIDDLE_CENTER);
  }

  private Component getSigAlgCombo() {
    sigAlgCombo = new Select();
    sigAlgCombo.setWidth("400px");
    // As with the digest combo, the user cannot clear the choice; the item selected below is the
    // starting value.
    sigAlgCombo.setNullSelectionAllowed(false);
    for (String id : sigAlg) {
      sigAlgCombo.addItem(id);
    }
    sigAlgCombo.select("http://www.w3.org/2000/09/xmldsig#dsa-sha1");
    return sigAlgCombo;
  }

  private void addSigKeyId() {
    Label lblSigKeyId = new Label(I18nHelper.str("signature.key.identifier"));
    addComponent(lblSigKeyId);
    addComponent(getSigKeyIdCombo());
    setComponentAlignment(lblSigKeyId, Alignment.MIDDLE_CENTER);
  }

  private Component getSigKeyIdCombo() {
    sigKeyIdCombo = new Select();
    sigKeyIdCombo.setNullSelectionAllowed(false);
    // Items show the caption property, and each item's id and caption are both the enum constant's
    // toString.
    sigKeyIdCombo.addContainerProperty(PROP_LABEL, String.class, "");
    sigKeyIdCombo.setItemCaptionPropertyId(PROP_LABEL);
    
    WSKeyIdentifiers[] values = WSKeyIdentifiers.values();
    for (WSKeyIdentifiers id : values) {
      Item item = sigKeyIdCombo.addItem(id.toString());
      item.getItemProperty(PROP_LABEL).setValue(id.toString());
    }
    // items are keyed by their string form
    sigKeyIdCombo.select(WSKeyIdentifiers.ISSUER_SERIAL.toString());
    return sigKeyIdCombo;
  }
  
  /**
   * Returns the item id, which is the enum's string form, not the enum constant.
   */
  public String getSignatureKeyId() {
    return (String) sigKeyIdCombo.getValue();
  }
  
  public String getSignatureAlgorithm() {
    return (String) sigAlgCombo.getValue();
  }
  
  public String getSignatureDigestAlgorithm() {
    return (String) sigDigAlgCombo.getValue(); 
  }
  
  /**
   * The id is matched against the item ids, so it must be an enum's string form, as stored by
   * getSignatureKeyId.
   */
  public void setSignatureKeyId(String id) {
    sigKeyIdCombo.select(id);
  }
  
  public void setSignatureAlgorithm(String alg) {
    sigAlgCombo.select(alg);
  }
  
  public void setSignatureDigestAlgorithm(String digAlg) {
    sigDigAlgCombo.select(digAlg);
  }
}
