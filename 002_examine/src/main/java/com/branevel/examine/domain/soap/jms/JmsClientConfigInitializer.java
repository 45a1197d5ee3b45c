package com.branevel.examine.domain.soap.jms;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.Protocol;
import com.branevel.examine.domain.soap.request.SoapRequest;
import com.branevel.examine.domain.soap.scenario.ClientInitializer;
import com.branevel.examine.domain.soap.scenario.SoapScenario;

import java.util.Map;

import org.apache.cxf.Bus;
import org.apache.cxf.BusFactory;
import org.apache.cxf.endpoint.Client;
import org.apache.cxf.service.model.EndpointInfo;
import org.apache.cxf.transport.jms.JMSConfigFeature;
import org.apache.cxf.transport.jms.JMSConfiguration;
import org.apache.cxf.transport.jms.JMSConstants;
import org.apache.cxf.transport.jms.JMSMessageHeadersType;
import org.apache.cxf.transport.jms.JMSPropertyType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JmsClientConfigInitializer implements ClientInitializer
{
  private static final Logger log =
          LoggerFactory.getLogger(JmsClientConfigInitializer.class);


  /**
   * Changes the client only when the request's protocol is JMS and it carries a JmsConfig. In
   * every other case the client is left as it was.
   */
  @Override
  public void setupClient(Client client, SoapScenario scenario)
  {
    SoapRequest req = scenario.getRequest();
    if(req.getProtocol() == Protocol.JMS)
    {
      JmsConfig jmsCfg = req.getJmsConfig();
      if(jmsCfg != null)
      {
        // route the endpoint through the JMS transport
        EndpointInfo epInfo = client.getEndpoint().getEndpointInfo();
        // The address and the transport id are set before the feature is initialized, so the JMS
        // transport takes over the endpoint (the conduit is chosen by the transport id).
        epInfo.setAddress("jms://");
        epInfo.setTransportId("http://cxf.apache.org/transports/jms");

        log.debug(I18nHelper.str("getting.jmsconfiguration.for.soap.request"));
        JMSConfiguration jmsConfig = jmsCfg.getConfiguration();
        JMSConfigFeature feature = new JMSConfigFeature();
        feature.setJmsConfig(jmsConfig);

        // the saved JMS properties go on the request message as CXF's JMS request headers
        JMSMessageHeadersType headers = new JMSMessageHeadersType();
        if(jmsCfg.getJmsProperties() != null)
        {
          for(Map.Entry<String, String> prop : jmsCfg.getJmsProperties().entrySet())
          {
            JMSPropertyType jmsProp = new JMSPropertyType();
            jmsProp.setName(prop.getKey());
            jmsProp.setValue(prop.getValue());
            headers.getProperty().add(jmsProp);
          }
        }
        client.getRequestContext().put(JMSConstants.JMS_CLIENT_REQUEST_HEADERS, headers);

        log.debug(I18nHelper.str("initializing.jmsconfigfeature"));
        feature.initialize(client, getBus());
      }
    }
  }


  /**
   * Can be overridden to supply a bus other than the application default. Scenarios run on
   * threads of their own, where no ExamineApp is bound, so the default bus is taken directly.
   */
  protected Bus getBus()
  {
    return BusFactory.getDefaultBus();
  }

}
