/*
 * Stores the JMS connection and messaging settings as a JPA entity and turns them into a CXF
 * JMSConfiguration on demand. getConfiguration builds a JNDI environment from the provider URL and
 * initial context factory name. It wraps the connection factory name and credentials in a
 * JNDIConfiguration, then copies the destination, reply, QoS and session settings across. The
 * enums translate user choices into what CXF expects: a message type string, a delivery mode
 * number and a point-to-point or pub/sub flag. Custom JMS properties are kept as a name/value map
 * in the JMS_PROPERTIES table and loaded eagerly with the entity.
 */
package com.branevel.examine.domain.soap.jms;

import java.util.Map;
import java.util.Properties;

import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinTable;
import javax.persistence.MapKeyColumn;

import org.apache.commons.lang.StringUtils;
import org.apache.cxf.transport.jms.JMSConfiguration;
import org.apache.cxf.transport.jms.JNDIConfiguration;
import org.springframework.jndi.JndiTemplate;
import org.synyx.hades.domain.AbstractPersistable;

/**
 * JMS parameters used in the creation of a {@link org.apache.cxf.transport.jms.JMSConfiguration} object.
 */
@Entity
public class JmsConfig extends AbstractPersistable<Long>
{
  /**
   * Queue makes getConfiguration build a point-to-point configuration; Topic turns on the pub/sub
   * domain.
   */
  public enum DestinationType
  {
    Queue, Topic
  }

  public enum MessageType
  {
    /**
     * Each constant carries the string handed to CXF's setMessageType; note that BYTES maps to
     * "byte".
     */
    TEXT("text"), BYTES("byte"), BINARY("binary");

    private String val;


    MessageType(String val)
    {
      this.val = val;
    }


    public String value()
    {
      return val;
    }
  }

  public enum DeliveryType
  {
    /**
     * The numbers match the JMS delivery mode constants, where persistent is 2 and non-persistent
     * is 1, and are passed to CXF unchanged.
     */
    PERSISTENT(2),
    NON_PERSISTENT(1);

    private int val;


    DeliveryType(int val)
    {
      this.val = val;
    }


    public int value()
    {
      return val;
    }
  }


  /**
   * This is a nullable wrapper, so a row loaded without a value stays null; isUseActiveMQ reads
   * null as false, and getConfiguration does not consult it.
   */
  private Boolean isUseActiveMQ;

  private String providerUrl;
  private String connectionFactoryName;
  private String initialCtxFactoryName;
  private String username;
  private String password;
  private String destinationName;
  private String replyToName;
  private String clientId;

  /**
   * Default is PERSISTENT
   */
  private DeliveryType deliveryMode = DeliveryType.PERSISTENT;
  private DestinationType destinationType = DestinationType.Queue;
  /**
   * In JMS a time to live of 0 means messages never expire.
   */
  private long timeToLive = 0;
  /**
   * Passed unchanged to CXF's receive timeout.
   */
  private long receiveTimeout = 1000;
  /**
   * Defaults to 0, the lowest JMS priority; JMS priorities run from 0 to 9.
   */
  private byte priority;
  private boolean isTransactedSession;
  private String correlationId;
  /**
   * Default is TEXT
   */
  private MessageType messageType = MessageType.TEXT;


  /**
   * The map is fetched eagerly with the entity, so the JMS client initializer can read it outside
   * the loading session.
   */
  @ElementCollection(fetch = FetchType.EAGER)
  @JoinTable(name = "JMS_PROPERTIES")
  @Column(name = "VALUE")
  @MapKeyColumn(name = "NAME")
  private Map<String, String> jmsProperties;



  /**
   * Builds a new JMSConfiguration on every call from the current field values. Message timestamps
   * are always enabled, whatever else is set. Delivery mode, time to live and priority are applied
   * only with explicit QoS; an empty reply-to name leaves CXF's temporary reply queue.
   */
  public JMSConfiguration getConfiguration()
  {
    JMSConfiguration cfg = new JMSConfiguration();
    // Each call gets a fresh JndiTemplate over a new Properties object, so changes to the provider
    // URL or factory name apply to the next configuration built.
    cfg.setJndiTemplate(new JndiTemplate(getEnvironment()));
    cfg.setJndiConfig(getJndiConfig());
    cfg.setTargetDestination(destinationName);
    // Only Topic yields true; Queue and any other value give a point-to-point configuration.
    cfg.setPubSubDomain(destinationType == DestinationType.Topic);
    // A blank name such as "  " is trimmed to null, the same as an empty one.
    cfg.setReplyDestination(StringUtils.trimToNull(replyToName));
    cfg.setMessageTimestampEnabled(true);

    // For example, BYTES sets the message type to "byte".
    cfg.setMessageType(messageType.value());
    cfg.setExplicitQosEnabled(true);
    // PERSISTENT gives 2 and NON_PERSISTENT gives 1.
    cfg.setDeliveryMode(deliveryMode.value());
    cfg.setTimeToLive(timeToLive);
    cfg.setReceiveTimeout(receiveTimeout);
    cfg.setPriority(priority);
    cfg.setSessionTransacted(isTransactedSession());

    return cfg;
  }


  /**
   * The anonymous subclass reads the entity's fields each time CXF calls it instead of copying
   * them. A setter call made after getConfiguration therefore changes what an already built
   * configuration returns.
   */
  private JNDIConfiguration getJndiConfig()
  {
    return new JNDIConfiguration()
    {
      @Override
      public String getJndiConnectionFactoryName()
      {
        return connectionFactoryName;
      }


      @Override
      public String getConnectionUserName()
      {
        return username;
      }


      @Override
      public String getConnectionPassword()
      {
        return password;
      }
    };
  }


  /**
   * Both values must be non-null before getConfiguration runs, because Properties.setProperty
   * throws a NullPointerException on a null value.
   */
  private Properties getEnvironment()
  {
    Properties props = new Properties();
    // This is the standard JNDI key for the initial context factory class.
    props.setProperty("java.naming.factory.initial", initialCtxFactoryName);
    // This is the standard JNDI key for the provider URL.
    props.setProperty("java.naming.provider.url", providerUrl);
    return props;
  }


  public String getProviderUrl()
  {
    return providerUrl;
  }

  public void setProviderUrl(String providerUrl)
  {
    this.providerUrl = providerUrl;
  }

  public String getConnectionFactoryName()
  {
    return connectionFactoryName;
  }

  public void setConnectionFactoryName(String connectionFactoryName)
  {
    this.connectionFactoryName = connectionFactoryName;
  }

  public String getInitialCtxFactoryName()
  {
    return initialCtxFactoryName;
  }

  public void setInitialCtxFactoryName(String initialCtxFactoryName)
  {
    this.initialCtxFactoryName = initialCtxFactoryName;
  }

  public String getUsername()
  {
    return username;
  }

  public void setUsername(String username)
  {
    this.username = username;
  }

  public String getPassword()
  {
    return password;
  }

  public void setPassword(String password)
  {
    this.password = password;
  }

  public String getDestinationName()
  {
    return destinationName;
  }

  public void setDestinationName(String destinationName)
  {
    this.destinationName = destinationName;
  }

  public DestinationType getDestinationType()
  {
    return destinationType;
  }

  public void setDestinationType(DestinationType destinationType)
  {
    this.destinationType = destinationType;
  }

  public String getReplyToName()
  {
    return replyToName;
  }

  public void setReplyToName(String replyToName)
  {
    this.replyToName = replyToName;
  }

  public String getClientId()
  {
    return clientId;
  }

  public void setClientId(String clientId)
  {
    this.clientId = clientId;
  }

  public long getTimeToLive()
  {
    return timeToLive;
  }

  public void setTimeToLive(long timeToLive)
  {
    this.timeToLive = timeToLive;
  }

  public long getReceiveTimeout()
  {
    return receiveTimeout;
  }

  public void setReceiveTimeout(long receiveTimeout)
  {
    this.receiveTimeout = receiveTimeout;
  }

  public byte getPriority()
  {
    return priority;
  }

  public void setPriority(byte priority)
  {
    this.priority = priority;
  }

  public boolean isTransactedSession()
  {
    return isTransactedSession;
  }

  public void setTransactedSession(boolean transactedSession)
  {
    isTransactedSession = transactedSession;
  }

  public String getCorrelationId()
  {
    return correlationId;
  }

  public void setCorrelationId(String correlationId)
  {
    this.correlationId = correlationId;
  }

  public DeliveryType getDeliveryMode()
  {
    return deliveryMode;
  }

  public void setDeliveryMode(DeliveryType deliveryMode)
  {
    this.deliveryMode = deliveryMode;
  }

  public Map<String, String> getJmsProperties()
  {
    return jmsProperties;
  }

  public void setJmsProperties(Map<String, String> jmsProperties)
  {
    this.jmsProperties = jmsProperties;
  }

  public MessageType getMessageType()
  {
    return messageType;
  }

  public void setMessageType(MessageType messageType)
  {
    this.messageType = messageType;
  }

  public boolean isUseActiveMQ()
  {
    return isUseActiveMQ != null && isUseActiveMQ.booleanValue();
  }

  /**
   * After this setter the field is never null; passing null stores false.
   */
  public void setUseActiveMQ(Boolean useActiveMQ)
  {
    if(useActiveMQ == null)
    {
      useActiveMQ = false;
    }
    this.isUseActiveMQ = useActiveMQ;
  }
}
