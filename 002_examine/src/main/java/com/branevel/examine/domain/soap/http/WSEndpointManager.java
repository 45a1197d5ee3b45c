package com.branevel.examine.domain.soap.http;

import com.branevel.examine.domain.i18n.I18nHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.ws.Endpoint;

import org.apache.commons.lang.StringUtils;
import org.apache.cxf.jaxws.EndpointImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An Endpoint manager for managing published (or unpublished) WebService endpoints (using the
 * JAX-WS API).  This component is useful to get the details of published endpoints.
 * 
 */
public class WSEndpointManager
{
   static final Logger logger = LoggerFactory.getLogger(WSEndpointManager.class);
   /**
    * Keyed by the address string passed to publish, not by the formatted address the endpoint
    * reports afterwards.
    */
   private Map<String, Endpoint> activeEndpoints = new ConcurrentHashMap<>();
   
   /**
    * Instances can only be created in this package or by subclasses.
    */
   protected WSEndpointManager()
   {
      // Hidden Constructor
   }
   
   /**
    * Publishes the web service implementor class at the address provided with the specified
    * implementor object.
    * <br>
    * Once the web service is successfully published, it will be added into the collection of
    * active (published) endpoints.
    * <br>
    *  <ul>
    *     <li>Returns the created Endpoint instance</li>
    *     <li>Or returns null if the endpoint is already active</li>
    *  </ul> 
    * 
    * @param endpoint The endpoint address to publish the web service.
    * @param implementor The web service implementation (annotated) class.
    * 
    * @return The created Endpoint, or null.
    */
   public synchronized Endpoint publish(String endpoint, Object implementor)
   {
      Endpoint ep = null;
      
      // An address already in the map is not republished, and the caller gets null instead of the
      // existing endpoint.
      if(!activeEndpoints.containsKey(endpoint))
      {
         ep = Endpoint.publish(endpoint, implementor);
         // The cast holds only while CXF is the JAX-WS provider, since Endpoint.publish then
         // returns an EndpointImpl.
         String pubAddr = ((EndpointImpl)ep).getAddress();
         activeEndpoints.put(endpoint, ep);
         logger.info(I18nHelper.str("published.jax.ws.service.at.address"), pubAddr);
      }
      
      return ep;
   }
   
   /**
    * Stops a published endpoint
    * @param endpoint   The endpoint to stop
    */
   public void stop(String endpoint)
   {
      if(activeEndpoints.containsKey(endpoint))
      {
         Endpoint ep = activeEndpoints.get(endpoint);
         logger.info(I18nHelper.str("stopping.endpoint"), endpoint);
         if(ep!=null && ep.isPublished())
         {
            ep.stop();
         }
         // The entry is removed even when the endpoint was already stopped, so the same address
         // can be published again.
         activeEndpoints.remove(endpoint);
      }
   }
   
   /**
    * Returns true if the input endpoint is published.
    * @param endpoint   The endpoint to check
    * @return   True, if the input endpoint is published
    */
   public boolean isPublished(String endpoint)
   {
      // False for unknown addresses, and for endpoints stopped without going through this manager.
      Endpoint ep = activeEndpoints.get(endpoint);
      return ep != null && ep.isPublished();
   }
   
   /**
    * Returns the published address of the input endpoint.  That is, the formatted address of the input
    * endpoint after publishing.
    * <br>
    * <ul>
    *   <li>Returns the formatted address of the input endpoint when it is published.</li>
    *   <li>Returns the input endpoint if the input is empty, or if it is not yet published</li>
    * </ul>
    * @param endpoint The endpoint to check.
    * @return The formatted address of the input endpoint.
    */
   public String getPublishedAddress(String endpoint)
   {
      String pubAddr = endpoint;
       
      if(StringUtils.isNotEmpty(endpoint) &&
         activeEndpoints.containsKey(endpoint))
      {
         Endpoint ep = activeEndpoints.get(endpoint);
         if(ep!=null)
         {
            pubAddr = ((EndpointImpl)ep).getAddress();
            logger.debug(I18nHelper.str("returning.published.address.for.endpoint"), pubAddr, endpoint);
         }
      }
      return pubAddr;
   }
   
   /**
    * Returns null for an unknown path; lookup uses the same key that was given to publish.
    */
   public Endpoint getEndpoint(String endpointPath)
   {
      return activeEndpoints.get(endpointPath);
   }
}
