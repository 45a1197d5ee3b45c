/*
 * Prepares a CXF client before a SOAP scenario's request is sent, but only when the request uses
 * the HTTP protocol. setupClient sets the client's endpoint address from the request, appends out
 * interceptors for HTTP authentication and SSL when the request's HttpConfig enables them, and
 * sets a flag in the client's request context. Each call appends new interceptor instances to the
 * client's list.
 */
package com.branevel.examine.domain.soap.http;

import com.branevel.examine.domain.http.HttpAuthInfo;
import com.branevel.examine.domain.http.HttpConfig;
import com.branevel.examine.domain.http.SSLInfo;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.interceptors.HttpAuthConfigInterceptor;
import com.branevel.examine.domain.interceptors.SSLConfigInterceptor;
import com.branevel.examine.domain.soap.Protocol;
import com.branevel.examine.domain.soap.request.SoapRequest;
import com.branevel.examine.domain.soap.scenario.ClientInitializer;
import com.branevel.examine.domain.soap.scenario.SoapScenario;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.cxf.endpoint.Client;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpClientConfigInitializer implements ClientInitializer
{
   private static final Logger log = LoggerFactory.getLogger(HttpClientConfigInitializer.class);

   @Override
   public void setupClient(Client client, SoapScenario scenario)
   {
      SoapRequest req = scenario.getRequest();

      // Requests with any other protocol leave the client unchanged.
      if (req.getProtocol() == Protocol.HTTP)
      {
         String ep = req.getEndpoint();

         // An empty endpoint keeps the existing address and only logs an error; the auth, SSL and
         // context steps still run.
         if (StringUtils.isNotEmpty(ep))
            updateEndpoint(ep, client);
         else
            log.error(I18nHelper.str("could.not.set.endpoint.address.property.because.dispatch.instance.is.null"));

         // HTTP Authentication
         configureHttpAuth(client, req.getHttpConfig());

         configureSSL(client, req.getHttpConfig());

         Map<String, Object> config = client.getRequestContext();
         // With this CXF HTTP property set to true, HTTP error status responses are handed on for
         // processing instead of raising an IOException.
         config.put("org.apache.cxf.http.no_io_exceptions", true);
      }
   }

   public void configureHttpAuth(Client client, HttpConfig httpCfg)
   {
      // If auth is enabled but no HttpAuthInfo is set, nothing is added and nothing is logged; the
      // trace message appears only when config is null or auth is disabled.
      if(httpCfg!=null && httpCfg.isAuthEnabled())
      {
         HttpAuthInfo authInfo = httpCfg.getAuthInfo();
         if(authInfo!=null)
         {
            log.debug(I18nHelper.str("adding.httpauthconfiginterceptor.as.out.interceptor"));
            client.getOutInterceptors().add(new HttpAuthConfigInterceptor(authInfo));
         }
      }
      else
      {
         log.trace(I18nHelper.str("http.authentication.not.enabled.for.this.resource.request"));
      }
   }

   public void configureSSL(Client client, HttpConfig httpCfg)
   {
      // Follows the same rule as configureHttpAuth: SSL enabled with a null SSLInfo adds nothing
      // and logs nothing.
      if(httpCfg!=null && httpCfg.isSslEnabled())
      {
         SSLInfo sslInfo = httpCfg.getSslInfo();
         if(sslInfo!=null)
         {
            log.debug(I18nHelper.str("adding.sslconfiginterceptor.as.out.interceptor"));
            client.getOutInterceptors().add(new SSLConfigInterceptor(sslInfo));
         }
      }
      else
      {
         log.trace(I18nHelper.str("ssl.not.configured.for.this.resource.request"));
      }
   }

   protected void updateEndpoint(String ep, Client client)
   {
      log.debug(I18nHelper.str("updating.client.endpoint.address.property.to") +ep);
      // Replaces the address on the client endpoint's EndpointInfo; the method is protected, so a
      // subclass may change how the address is applied.
      client.getEndpoint().getEndpointInfo().setAddress(ep);
   }

}
