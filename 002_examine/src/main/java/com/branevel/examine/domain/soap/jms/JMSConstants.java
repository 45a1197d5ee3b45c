/*
 * Holds the ActiveMQ JNDI initial context factory class name and the connection factory lookup
 * name.
 */
package com.branevel.examine.domain.soap.jms;

public final class JMSConstants {

    public static final String ACTIVEMQ_INITIAL_CTX_FACTORY = "org.apache.activemq.jndi.ActiveMQInitialContextFactory";
    public static final String ACTIVEMQ_CONNECTION_FACTORY = "ConnectionFactory";
}
