/*
 * Builds CXF Service models from a WSDL, given either as a parsed Definition or as a URI, by
 * handing it with the bus to a WSDLServiceFactory.
 */
package com.branevel.examine.domain.soap;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import javax.wsdl.Definition;

import org.apache.cxf.Bus;
import org.apache.cxf.bus.CXFBusImpl;
import org.apache.cxf.service.Service;
import org.apache.cxf.wsdl11.WSDLServiceFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ServiceBuilder
{
    private Logger logger = LoggerFactory.getLogger(ServiceBuilder.class);
    @Autowired private Bus bus;

    public Service buildService(Definition defn)
    {
        WSDLServiceFactory bfMgr = new WSDLServiceFactory(getBus(), defn);
        return bfMgr.create();
    }

    public Service buildService(String wsdlUri)
    {
        WSDLServiceFactory bfMgr = new WSDLServiceFactory(getBus(), wsdlUri);
        return bfMgr.create();
    }

    /**
     * Returns the injected Bus, or on the first call without one creates a CXFBusImpl and keeps
     * it, so both buildService methods use the same bus.
     */
    public Bus getBus()
    {
        if (bus == null)
        {
            logger.debug(str("creating.new.cxf.bus"));
            bus = new CXFBusImpl();
        }
        return bus;
    }
    
    public void setBus(Bus bus)
    {
        this.bus = bus;
    }
}
