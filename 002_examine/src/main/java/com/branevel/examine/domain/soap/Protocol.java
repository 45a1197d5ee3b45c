package com.branevel.examine.domain.soap;

/**
 * Indicates the protocol being used for soap communication
 */
public enum Protocol
{
    /**
     * These are the only two transports modelled for SOAP communication.
     */
    HTTP, JMS
}
