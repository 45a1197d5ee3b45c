/*
 * Fetches a WSDL over HTTP through an injected CXFHttpClient. It sets the address and config,
 * registers an observer that parses the response body into a Definition, then calls init and
 * invoke. setClient must be called first, or getDefinition fails on a null client.
 */
package com.branevel.examine.domain.wsdl;

import com.branevel.examine.domain.http.HttpConfig;
import com.branevel.examine.domain.http.client.CXFHttpClient;
import com.branevel.examine.domain.i18n.I18nHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.wsdl.Definition;

import org.apache.commons.io.IOUtils;
import org.apache.cxf.message.Message;
import org.apache.cxf.transport.MessageObserver;
import org.xml.sax.InputSource;

/**
 * 
 * <p>A class that provides support for building WSDL definitions via an
 * http call over the network.
 * 
 */
public class HttpWsdlDefinitionBuilder extends AbstractWsdlDefinitionBuilder {

    private HttpConfig configInfo;
    CXFHttpClient client;

    @Override
    public Definition getDefinition(final String uri) {

	// A one-element array lets the anonymous observer store its result, since it can only capture
	// final locals.
	final Definition[] defn = { null };
	try {
	    client.setAddress(uri);
	    client.setConfig(getConfigInfo());
	    client.setObserver(new MessageObserver() {
		public void onMessage(Message message) {
		    try {
			InputStream is = message.getContent(InputStream.class);
			if (logger.isTraceEnabled()) {
			    String response = IOUtils.toString(is);
			    logger.trace(I18nHelper.str("received.http.response"), response);
			    // recreate the input stream, since the original one
			    // has already been consumed by toString
			    is = new ByteArrayInputStream(response.getBytes());
			}
			InputSource inputSource = new InputSource(is);
			defn[0] = getDefinition(inputSource, uri);
		    } catch (Exception e) {
			logger.error(I18nHelper.str("error.reading.wsdl.definition.from.inputstream"),e);
		    }
		}
	    });
	    client.init();
	    client.invoke();
	} catch (Exception e) {
	    // Any failure during client setup or invocation is rewrapped, and the original message is
	    // kept.
	    throw new RuntimeException(e.getMessage(), e);
	}

	// This is whatever the observer stored by the time invoke returns. It is null if no response
	// arrived or parsing failed, because the observer only logs its errors.
	return defn[0];
    }

    public HttpConfig getConfigInfo() {
	return configInfo;
    }

    public void setConfigInfo(HttpConfig configInfo) {
	this.configInfo = configInfo;
    }
    
    public void setClient(CXFHttpClient client) {
        this.client = client;
    }
}
