package com.branevel.examine.domain.soap.scenario;

import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.Provider;
import javax.xml.ws.Service;
import javax.xml.ws.ServiceMode;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceProvider;

import org.apache.cxf.Bus;
import org.apache.cxf.feature.AbstractFeature;
import org.apache.cxf.jaxws.EndpointImpl;

/**
 * The local SOAP service of the tests (soap/echo.wsdl): answers with the request's text, the
 * transport and the SOAP version, and returns the request's attachments plus one of its own.
 */
@WebServiceProvider
@ServiceMode(Service.Mode.MESSAGE)
public class EchoProvider implements Provider<SOAPMessage> {

    public static final String NS = "urn:examine:test:echo";

    private final String transport;

    public EchoProvider(String transport) {
        this.transport = transport;
    }

    public SOAPMessage invoke(SOAPMessage req) {
        try {
            boolean soap12 = SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE.equals(req.getSOAPPart().getEnvelope().getNamespaceURI());
            SOAPMessage res = MessageFactory.newInstance(soap12 ? SOAPConstants.SOAP_1_2_PROTOCOL : SOAPConstants.SOAP_1_1_PROTOCOL).createMessage();
            String text = req.getSOAPBody().getTextContent().trim().replaceAll("\\s+", " ");
            res.getSOAPBody().addChildElement("echoResponse", "e", NS).addChildElement("text", "e", NS)
                .addTextNode(transport + (soap12 ? " 1.2: " : " 1.1: ") + text);
            for (Iterator<?> it = req.getAttachments(); it.hasNext();) {
                res.addAttachmentPart(res.createAttachmentPart(((AttachmentPart) it.next()).getDataHandler()));
            }
            AttachmentPart own = res.createAttachmentPart("from the service", "text/plain");
            own.setContentId("<own@test>");
            res.addAttachmentPart(own);
            res.saveChanges();
            return res;
        } catch (Exception e) {
            throw new WebServiceException(e);
        }
    }

    /** Publishes the service on the bus for the named port of soap/echo.wsdl at the address. */
    public static EndpointImpl publish(Bus bus, String transport, String port, String address, AbstractFeature feature) {
        EndpointImpl ep = new EndpointImpl(bus, new EchoProvider(transport));
        ep.setWsdlLocation(EchoProvider.class.getResource("/soap/echo.wsdl").toString());
        ep.setServiceName(new QName(NS, "EchoService"));
        ep.setEndpointName(new QName(NS, port));
        if (feature != null) {
            ep.getFeatures().add(feature);
        }
        ep.publish(address);
        return ep;
    }
}
