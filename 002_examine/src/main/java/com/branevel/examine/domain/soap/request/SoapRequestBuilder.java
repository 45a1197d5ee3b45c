/*
 * Builds a new SoapRequest with a sample envelope for one WSDL binding operation. getRequest
 * records the service port bound to the operation, then picks SOAP 1.1 or 1.2 from the binding id.
 * Next it reads the binding style and hands the operation to an RPC/literal or document/literal
 * message builder. The resulting SAAJ message is serialized to UTF-8 text and stored on the
 * request together with the matching SAAJ protocol name. Failures along this path are logged or
 * printed, not thrown, so the request may come back without an envelope.
 */
package com.branevel.examine.domain.soap.request;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.utils.jpa.PersistableQName;
import com.branevel.examine.domain.wsdl.DocLitMessageBuilder;
import com.branevel.examine.domain.wsdl.RpcLitMessageBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collection;

import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap12.SOAP12Binding;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.apache.commons.lang.StringUtils;
import org.apache.cxf.binding.soap.Soap11;
import org.apache.cxf.binding.soap.Soap12;
import org.apache.cxf.binding.soap.SoapVersion;
import org.apache.cxf.service.model.BindingInfo;
import org.apache.cxf.service.model.BindingOperationInfo;
import org.apache.cxf.service.model.EndpointInfo;
import org.apache.cxf.service.model.ServiceInfo;
import org.dom4j.DocumentException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoapRequestBuilder {

    private static final Logger logger = LoggerFactory.getLogger(SoapRequestBuilder.class);

    /**
     * Returns null only when binOpInfo is null. If the binding info is missing or no message can
     * be built, the request object is still returned, but without an envelope and SOAP version,
     * and a warning is logged.
     */
    public SoapRequest getRequest(String reqName, BindingOperationInfo binOpInfo) {
        SoapRequest req = null;

        if ( binOpInfo != null ) {
            BindingInfo binInfo = binOpInfo.getBinding();
            if (binInfo != null) {
                String bindingId = binInfo.getBindingId();

                logger.debug(I18nHelper.str("processing.binding.id.0", bindingId));

                req = new SoapRequest(reqName);

                // set the request port
                updateRequestPortInfo(req, binInfo);

                SOAPMessage msg = null;

                // Holds the SAAJ protocol name stored on the request. Only the two recognized
                // binding ids lead to setSoapVersion, so the initial value is never stored on its
                // own.
                String soapVer = "SOAP 1.1 Protocol";

                // These are the WSDL SOAP 1.1 and SOAP 1.2 binding namespace URIs. Any other
                // binding id leaves msg null.
                if (bindingId.equals("http://schemas.xmlsoap.org/wsdl/soap/")) {
                    msg = processSoap11Binding(binOpInfo);
                    soapVer = "SOAP 1.1 Protocol";
                } else if (bindingId.equals("http://schemas.xmlsoap.org/wsdl/soap12/")) {
                    msg = processSoap12Binding(binOpInfo);
                    soapVer = "SOAP 1.2 Protocol";
                } else {
                    logger.warn(I18nHelper.str("binding.id.is.not.soap.1.1.or.soap.1.2"));
                }

                // The envelope text and the version are stored together, so a request with an
                // envelope always has a version that SoapRequest.getSoapMessage can use to parse
                // it.
                if ( msg != null ) {
                    String msgStr = getMessageAsString(msg);
                    logger.trace(I18nHelper.str("converted.soap.message.to.string.0", msgStr));

                    req.setRequestEnv(msgStr);
                    req.setSoapVersion(soapVer);
                } else {
                    logger.warn(I18nHelper.str("could.not.build.soapmessage.for.operation.0", binOpInfo.getName().getLocalPart()));
                }

            } else {
                logger.warn(I18nHelper.str("bindinginfo.is.null"));
            }
        }

        return req;
    }

    /**
     * Set the portName in the request as the one to which the binding info refers
     *
     * @param req     request to update
     * @param binInfo binding the request refers to
     */
    private void updateRequestPortInfo(SoapRequest req, BindingInfo binInfo) {
        // Scans every endpoint of the binding's service and keeps each endpoint that uses this
        // exact binding. When several match, the last one visited sets the port name.
        ServiceInfo service = binInfo.getService();
        Collection<EndpointInfo> endpoints = service.getEndpoints();

        for (EndpointInfo endpoint : endpoints) {
            if (endpoint.getBinding().equals(binInfo)) {
                logger.info(I18nHelper.str("setting.port.for.binding.in.request"), endpoint.getName(), binInfo.getName(), req.getName());
                req.setPortName(PersistableQName.from(endpoint.getName()));
            }
        }
    }

    private SOAPMessage processSoap11Binding(BindingOperationInfo binOpInfo) {
        BindingInfo binInfo = binOpInfo.getBinding();
        SOAPBinding soapBinding = binInfo.getExtensor(SOAPBinding.class);

        String style = soapBinding.getStyle();
        // A binding without a style is treated as document style. For example, an empty style
        // value becomes "document" and goes to the document/literal builder.
        if (StringUtils.isEmpty(style)) {
            logger.warn(I18nHelper.str("style.information.is.missing.for.this.soapbindinginfo.defaulting.to.document"));
            style = "document";
        }

        style = style.trim();

        SoapVersion version = Soap11.getInstance();

        return buildMessage(binOpInfo, style, version);
    }

    private SOAPMessage processSoap12Binding(BindingOperationInfo binOpInfo) {
        BindingInfo binInfo = binOpInfo.getBinding();
        SOAP12Binding soapBinding = binInfo.getExtensor(SOAP12Binding.class);

        String style = soapBinding.getStyle();
        if (StringUtils.isEmpty(style)) {
            logger.warn(I18nHelper.str("style.information.is.missing.for.this.soapbindinginfo.defaulting.to.document"));
            style = "document";
        }

        style = style.trim();

        SoapVersion version = Soap12.getInstance();

        return buildMessage(binOpInfo, style, version);
    }

    private SOAPMessage buildMessage(BindingOperationInfo binOpInfo, String style, SoapVersion version) {
        SOAPMessage msg = null;

        // The comparison ignores case and runs after trimming, so " RPC " becomes "RPC" and takes
        // the RPC branch. Any style other than rpc or document returns null, which getRequest
        // reports as an operation it could not build.
        if (style.equalsIgnoreCase("rpc")) {
            logger.debug(I18nHelper.str("creating.rpc.literal.style.request.for.bindinginfo.0", binOpInfo.getName()));

            msg = buildRpcLitRequest(version, binOpInfo);
        } else if (style.equalsIgnoreCase("document")) {
            logger.debug(I18nHelper.str("creating.document.literal.style.request.for.bindinginfo.0", binOpInfo.getName()));

            msg = buildDocLitRequest(version, binOpInfo);
        }

        return msg;
    }

    private SOAPMessage buildRpcLitRequest(SoapVersion version, BindingOperationInfo binOpInfo) {
        SOAPMessage soapMsg = null;

        RpcLitMessageBuilder builder = new RpcLitMessageBuilder(version, binOpInfo);
        try {
            // A DocumentException from the builder is printed, and null is returned in its place,
            // which getRequest logs as an unbuilt message.
            soapMsg = builder.buildMessage();
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        return soapMsg;
    }

    private SOAPMessage buildDocLitRequest(SoapVersion version, BindingOperationInfo binOpInfo) {
        SOAPMessage soapMsg = null;

        DocLitMessageBuilder builder = new DocLitMessageBuilder(version, binOpInfo);
        try {
            soapMsg = builder.buildMessage();
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        return soapMsg;
    }

    /**
     * Serializes the whole message as UTF-8 text. It returns an empty string when the message is
     * null or when writing fails, so callers never receive null.
     */
    private String getMessageAsString(SOAPMessage soapMsg) {
        String msgStr = "";

        if (soapMsg != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                soapMsg.writeTo(baos);
                msgStr = baos.toString("UTF-8");
            } catch (SOAPException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return msgStr;
    }

}
