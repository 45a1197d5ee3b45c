/*
 * Edits a timestamp assertion through a duration field, in seconds, and a checkbox for millisecond
 * precision. The constructor builds the widgets. configure copies an existing TimestampAssertion
 * into them, and getAssertion parses the field back, updating that assertion or creating one.
 */
package com.branevel.examine.ui.projects.soap.scenario.security.asserts;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.soap.security.SecurityAssertion;
import com.branevel.examine.domain.soap.security.assertions.TimestampAssertion;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import org.apache.commons.lang.StringUtils;

public class TimestampComponent extends VerticalLayout implements ISecurityComponent {

  public static final String CAPTION = I18nHelper.str("timestamp");
  public static final String DESCRIPTION = I18nHelper.str("adds.the.ws.security.timestamp.element.to.the.outgoing.request.soap.envelope");
  public static final String DURATION = I18nHelper.str("duration");
  public static final String SECS = I18nHelper.str("seconds");
  
  private TimestampAssertion assertion;
  private TextField tfDuration;
  private CheckBox cbUseMilliSec;
  private final String MILLI_SEC = I18nHelper.str("use.milli.seconds.precision");

  private SoapScenario scenario;
  
  public TimestampComponent() {
    setSpacing(true);
    setMargin(true);
    
    buildLayout();
  }
  
  @Override
  public void configure(SecurityAssertion sa) {
    // Any other assertion type, or null, leaves the defaults of 300 seconds with millisecond
    // precision ticked.
    if (sa instanceof TimestampAssertion) {
      assertion = (TimestampAssertion) sa;
      // The duration is shown as its decimal text; for example, 120 becomes "120".
      tfDuration.setValue("" + assertion.getDuration());
      cbUseMilliSec.setValue(assertion.isPrecisionInMilliSecs());
    }
  }

  @Override
  public SecurityAssertion getAssertion() {
    String tsVal = (String) tfDuration.getValue();
    // The default of 300 matches the field's initial text. Empty or non-numeric input such as "5m"
    // falls back to 300, while "-1" parses and is passed through unchanged.
    int secs = 300;
    if (StringUtils.isNotEmpty(tsVal)) {
      try {
      secs = Integer.parseInt(tsVal);
    } catch (NumberFormatException e) {}
    }
    
    Boolean isPrecisionInMS = (Boolean) cbUseMilliSec.getValue();

    // Without a prior configure, the first call creates the assertion; later calls update that
    // same instance.
    if (assertion==null)
      assertion = new TimestampAssertion(isPrecisionInMS, secs);
    else {
      assertion.setDuration(secs);
      assertion.setPrecisionInMilliSecs(isPrecisionInMS);
    }
      
    return assertion;
  }
  
  @Override
  public void setSoapScenario(SoapScenario scenario) {
    this.scenario = scenario;
  }
  
  protected void buildLayout() {
    Label lblDesc = new Label(DESCRIPTION);
    lblDesc.setStyleName("security-assertion-description");
    addComponent(lblDesc);
    
    HorizontalLayout layout = new HorizontalLayout();
    layout.setSpacing(true);

    Label lblDuration = new Label(DURATION);
    tfDuration = new TextField();
    tfDuration.setValue("300");
    Label lblSecs = new Label(SECS);
    // The precision checkbox starts ticked.
    cbUseMilliSec = new CheckBox(MILLI_SEC, true);
    
    layout.addComponent(lblDuration);
    layout.addComponent(tfDuration);
    layout.addComponent(lblSecs);
    layout.addComponent(cbUseMilliSec);
    
    addComponent(layout);
  }
}
