/*
 * Tells the outgoing WS-Security interceptor how long the message timestamp stays valid and
 * whether it uses millisecond precision, then registers the "Timestamp" action through the base
 * class.
 */
package com.branevel.examine.domain.soap.security.assertions;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.scenario.SoapScenario;

import javax.persistence.Entity;
import javax.persistence.Table;

import org.apache.cxf.message.Message;
import org.apache.cxf.ws.security.wss4j.WSS4JOutInterceptor;

@Entity
@Table(name = "TIMESTAMP_ASSERT")
public class TimestampAssertion extends BaseSecurityAssertion {

  /**
   * These initial values only last when the protected no-arg constructor is used; the single-int
   * constructor sets precision to false.
   */
  private boolean isPrecisionInMilliSecs = true;
  private int duration = 300;

  public TimestampAssertion(int duration) {
    this(false, duration);
  }

  public TimestampAssertion(boolean isPrecisionInMilliSecs, int duration) {
    this.isPrecisionInMilliSecs = isPrecisionInMilliSecs;
    this.duration = duration;
  }

  protected TimestampAssertion() {
  }

  public int getDuration() {
    return duration;
  }

  public void setDuration(int duration) {
    this.duration = duration;
  }

  public boolean isPrecisionInMilliSecs() {
    return isPrecisionInMilliSecs;
  }

  public void setPrecisionInMilliSecs(boolean precisionInMilliSecs) {
    isPrecisionInMilliSecs = precisionInMilliSecs;
  }

  @Override
  public void configureMessage(Message msg, SoapScenario scenario) {
    WSS4JOutInterceptor interceptor = msg.get(WSS4JOutInterceptor.class);
    logger.debug(I18nHelper.str("setting.timestamp.duration.to.0", duration));
    // Sent as a decimal string, so 300 becomes "300".
    interceptor.setProperty("timeToLive", "" + duration);
    // Uses the message-aware overload, unlike timeToLive on the line above; "true" or "false"
    // comes from Boolean.toString.
    interceptor.setProperty(msg, "precisionInMilliseconds", Boolean.toString(isPrecisionInMilliSecs));
    updateAction(msg, "Timestamp");
  }
}
