package com.branevel.examine.domain.soap.scenario;

import org.apache.cxf.endpoint.Client;

/**
 * Configures a CXF client for a scenario. InterceptorsInitializer ignores the scenario.
 */
public interface ClientInitializer {

    /**
     * Set up a CXF Client based on the given SoapScenario information
     *
     * @param client   cxf client
     * @param scenario info from which to set up client
     */
    void setupClient(Client client, SoapScenario scenario);

}
