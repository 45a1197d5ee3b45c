package com.branevel.examine.domain.utils;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.utils.xml.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.List;

import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.ws.Dispatch;

import org.apache.commons.io.IOUtils;
import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.endpoint.Client;
import org.apache.cxf.endpoint.ClientImpl;
import org.apache.cxf.jaxws.DispatchImpl;
import org.apache.cxf.message.Message;
import org.apache.cxf.transport.Conduit;
import org.apache.cxf.transport.http.HTTPConduit;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MessageUtils {

	public static final Logger log = LoggerFactory.getLogger(MessageUtils.class);
	
	/**
	 * Retrieves the conduit attached to the client which dispatched this message.
	 * @param msg the {@code Message} to check for a conduit.
	 * @return the conduit attached to the client which dispatched this message or,
	 * null if the message, dispatch, client or conduit could not be found.
	 */
	@SuppressWarnings("rawtypes")
	public static HTTPConduit getHttpConduit(Message msg) {
		// Any mismatch along the chain gives null: no dispatch, a non-DispatchImpl dispatch, a
		// non-ClientImpl client, or a non-HTTP conduit.
		HTTPConduit conduit = null;
		
		if (msg != null) {
			Dispatch dispatch = msg.get(Dispatch.class);
            if (dispatch != null && dispatch instanceof DispatchImpl) {
            	Client client = ((DispatchImpl) dispatch).getClient();
            	
            	if (client instanceof ClientImpl) {
            		Conduit con = client.getConduit();
            		
            		if (con != null && con instanceof HTTPConduit) {
            			conduit = (HTTPConduit) con;
            		}
            	}
            }
		}
		
		return conduit;
	}
	
	/**
	 * This method retrieves the SOAPMessage contained in the given message if one is
	 * present.
	 * @param msg the message whose content is searched.
	 * @return the SOAPMessage contained in the given message or, null if none was found.
	 */
	public static SOAPMessage getSoapMessage(Message msg) {
		SOAPMessage soapMsg = null;
		
    	// msg must be non-null.
    	soapMsg = msg.getContent(SOAPMessage.class);
    	
    	// the soap msg may also be stored in the message's content list
    	if (soapMsg == null) {
    		List content = msg.getContent(List.class);
    		
    		if (content != null) {
    			// The loop does not stop at a match, so the last SOAPMessage in the list wins.
    			for (Object o : content) {
    				if (o instanceof SOAPMessage) {
    					soapMsg = (SOAPMessage) o;
    				}
    			}
    		}
    	}
    	
    	return soapMsg;
	}

	/**
	 * Returns null when no SOAPMessage is found, and the exception message when reading the
	 * envelope fails. A non-null result is therefore not necessarily XML.
	 */
	public static String toString(SoapMessage soapMsg) {

		String envStr = null;
		
		SOAPMessage msg = getSoapMessage(soapMsg);
		if (msg != null) {
				
			SOAPPart soapPart = msg.getSOAPPart();
			
			try {
				SOAPEnvelope soapEnv = soapPart.getEnvelope();
				envStr = XmlUtils.getDocumentAsString(soapEnv.getOwnerDocument());
			} catch (SOAPException e) {
				log.error(I18nHelper.str("error.processing.soap.message"), e);
				envStr = e.getMessage();
			}
		} else { // could not get SOAPMessage 
			log.warn(I18nHelper.str("could.not.get.saaj.soapmessage.from.cxf.soapmessage.instance"));
		}
		
		return envStr;
	}
	
	public static String getMessageInputStreamContents(Message msg) {
		String content = "";
		
		// The stream can be read only once, so it is replaced below with an in-memory copy.
		InputStream is = msg.getContent(InputStream.class);
		if (is != null) {
			StringWriter strWriter = new StringWriter();
			
			try {
				log.trace(I18nHelper.str("making.a.copy.of.the.response.input.stream1"));
				IOUtils.copy(is, strWriter);
				
				content = strWriter.toString();
				
				// copy the copied input stream contents onto the message 
				// so it is still usable by other handlers
				msg.setContent(InputStream.class, 
						new ByteArrayInputStream(content.getBytes()));
				
			} catch (IOException e) {
				log.error(I18nHelper.str("error.copying.response.input.stream1"), e);
			} finally {
				// The original stream is closed in every case, after its contents were copied or
				// the copy failed.
				IOUtils.closeQuietly(is);
			}
		}
		
		return content;
	}
}
