/*
 * Prepares a CXF client for a scenario's WS-Addressing settings. When the scenario's request has
 * addressing enabled, setupClient first installs the WS-Addressing feature on the client with the
 * bus from getBus. If the request also has AddressingInfo, it then adjusts the synchronous timeout
 * for a ReplyTo address and puts the built AddressingProperties into the client's request context.
 * A null scenario is ignored, and one without addressing enabled is only logged.
 */
package com.branevel.examine.domain.soap.addressing;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import com.branevel.examine.domain.soap.scenario.ClientInitializer;
import com.branevel.examine.domain.soap.scenario.SoapScenario;

import javax.annotation.Resource;

import org.apache.cxf.Bus;
import org.apache.cxf.endpoint.Client;
import org.apache.cxf.endpoint.ClientImpl;
import org.apache.cxf.ws.addressing.AttributedURIType;
import org.apache.cxf.ws.addressing.EndpointReferenceType;
import org.apache.cxf.ws.addressing.WSAddressingFeature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddressingConfigInitializer implements ClientInitializer
{
    private static final Logger logger = LoggerFactory.getLogger(AddressingConfigInitializer.class);
    @Resource
    Bus bus;

    @Override
    public void setupClient(Client client, SoapScenario scenario)
    {
        if (scenario != null)
        {
            if ((scenario.getRequest() != null) && (scenario.getRequest().isAddressingEnabled()))
            {
                final WSAddressingFeature addressingFeature = new WSAddressingFeature();
                logger.debug(str("initializing.wsa.interceptors.in.client.for.scenario"), scenario.getName());
                // The feature adds the addressing interceptors to this client; the properties
                // placed in the request context below are read through them.
                addressingFeature.initialize(client, getBus());

                final AddressingInfo addressingInfo = scenario.getRequest().getAddressingInfo();
                if (addressingInfo != null)
                {
                    resetWaitTimeoutForReplyToRequest(addressingInfo, client, scenario);

                    // CXF reads client-side outbound addressing properties from this key;
                    // getAddressingProperties builds a new properties object on each call, so each
                    // setup gets its own.
                    client.getRequestContext().put("javax.xml.ws.addressing.context", addressingInfo.getAddressingProperties());
                    logger.debug(str("set.wsa.properties.in.client.request.context"));
                }
                else
                {
                    logger.warn(str("wsa.is.enabled.for.scenario.but.no.addressinginfo.config.was.found.in.request"));
                }
            }
            else
            {
                logger.debug(str("not.adding.addressing.properties.to.client.since.wsa.is.not.enabled.for.scenario"), scenario.getName());
            }
        }
    }

    /*
    Sets the client's synchronous timeout to -1 when the request carries a ReplyTo address
    other than the WS-Addressing "none" address.
    */
    protected void resetWaitTimeoutForReplyToRequest(AddressingInfo addressingInfo, Client client, SoapScenario scenario)
    {
        final EndpointReferenceType replyToEpr = addressingInfo.getReplyToEpr();
        if (replyToEpr != null)
        {
            final AttributedURIType addr = replyToEpr.getAddress();
            // Only a ReplyTo that names a real endpoint counts; the WS-Addressing none address,
            // which asks for no reply, leaves the timeout unchanged.
            if ((addr != null) && (addr.getValue().equals("http://www.w3.org/2005/08/addressing/none") == false))
            {
                logger.debug(
                    str("setting.clientimpl.synchronous.timeout.to.1.for.soap.scenario.operation.wsa.replyto.value"),
                    new Object[]{ scenario.getName(), scenario.getOperationName(), addr.getValue() });

                ((ClientImpl) client).setSynchronousTimeout(-1);
            }
        }
    }

    /**
     * Subclasses can override this to supply the Bus passed to WSAddressingFeature.initialize
     * instead of the injected field.
     */
    protected Bus getBus()
    {
        return bus;
    }
}
