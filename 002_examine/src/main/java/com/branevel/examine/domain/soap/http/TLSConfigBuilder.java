package com.branevel.examine.domain.soap.http;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.Builder;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.security.keystore.KeyStoreInfo;
import com.branevel.examine.domain.security.keystore.KeyStoreManager;

import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.apache.cxf.configuration.security.KeyManagersType;
import org.apache.cxf.configuration.security.KeyStoreType;
import org.apache.cxf.configuration.security.ObjectFactory;
import org.apache.cxf.configuration.security.TLSClientParametersType;
import org.apache.cxf.configuration.security.TrustManagersType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class for building SSL/TLS information used for securing a HTTP destination configuration.
 */
public class TLSConfigBuilder implements Builder<String>
{
   /**
    * These fields are set through the fluent setters below. A null or empty store name leaves that
    * section out of the built XML.
    */
   String keyStoreName;
   String trustStoreName;
   boolean disableCNCheck;
   
   /**
    * The marshalled root element is named tlsConfig, in the CXF security namespace.
    */
   public static final QName TLS_CONFIG_QNAME = new QName("http://cxf.apache.org/configuration/security", "tlsConfig");
   
   private ObjectFactory objFac;
   
   private static final Logger logger = LoggerFactory.getLogger(TLSConfigBuilder.class);
   
   public TLSConfigBuilder()
   {
   }
   
   /**
    * Returns the TLS client parameters as XML, or null if marshalling fails.
    */
   @Override
   public String build()
   {
      TLSClientParametersType type = getClientParametersType();
      
      if(StringUtils.isNotEmpty(keyStoreName))
      {
         logger.trace(I18nHelper.str("configuring.keystore.info.for.tls.config"));
         configKeyStore(type);
      }
      
      if (StringUtils.isNotEmpty(trustStoreName))
      {
         logger.trace(I18nHelper.str("configuring.truststore.info.for.tls.config"));
         configTrustStore(type);
      }
      
      // The attribute is set only when true; false leaves it unset rather than writing false.
      if(disableCNCheck)
      {
         type.setDisableCNCheck(disableCNCheck);
      }
      return getSerializedConfigInfo(type);
   }
   
   /**
    * Method to marshal the TLSClientParametersType JAXB object and get an XML string for this object.
    * <pre>
    * &lt;tlsClientParameters xmlns="http://cxf.apache.org/configuration/security" disableCNCheck="true">
    *     &lt;keyManagers keyPassword="&lt;password>">
    *        &lt;keyStore file="&lt;path>" password="&lt;password>" type="JCEKS"/>
    *     &lt;/keyManagers>
    *     &lt;trustManagers >
    *        &lt;keyStore file="&lt;path>" password="&lt;password>" type="JKS"/>
    *     &lt;/trustManagers>
    * &lt;/tlsClientParameters>
    * </pre>
    * @param type the TLS client parameters to marshal
    * @return XML containing the TLSClientParametersType, or null if marshalling failed
    */
   private String getSerializedConfigInfo(TLSClientParametersType type)
   {
      String configXml = null;
      JAXBElement<TLSClientParametersType> jaxbEl = new JAXBElement<TLSClientParametersType>(TLS_CONFIG_QNAME, TLSClientParametersType.class, type);
      
      try
      {
         // The context is built from the ObjectFactory's package on each call, so every generated
         // type in that package is known to it.
         JAXBContext ctx = JAXBContext.newInstance(getObjectFactory().getClass().getPackage().getName());
         Marshaller marshaller = ctx.createMarshaller();
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         marshaller.marshal(jaxbEl, baos);
         
         configXml = baos.toString();
      }
      catch (Exception e)
      {
         logger.error(I18nHelper.str("error.marshalling.tls.config.information"), e);
      }
      return configXml;
   }
   
   private TLSClientParametersType getClientParametersType()
   {
      return getObjectFactory().createTLSClientParametersType();
   }
   
   private ObjectFactory getObjectFactory()
   {
      if(objFac==null)
         objFac = new ObjectFactory();
      return objFac;
   }
   
   /**
    * Configures the SSL keystore related information in the TLS client parameters type.
    * <br>
    * <pre>
    * Example:
    * {@code
    *
    * <keyManagers keyPassword="<password>">
    *	<keyStore file="<path>" password="<password>" type="JCEKS"/>
    * </keyManagers>
    *
    * }
    * </pre>
    * @param type the TLS client parameters to update
    */
   private void configKeyStore(TLSClientParametersType type)
   {
      KeyStoreManager ksMgr = getKeyStoreManager();
      
      // User keystore file
      File ksFile = ksMgr.getKeyStoreFile(getUser(), keyStoreName);
      
      // User keystore object
      KeyStoreInfo keyStoreInfo = ksMgr.getKeyStoreInfo(getUser(), keyStoreName);
      
      // Configure the KeyStoreType
      KeyStoreType ksType = new KeyStoreType();
      ksType.setFile(ksFile.getPath());
      String pwd = keyStoreInfo.getUserKeyStore().getPassword();
      ksType.setPassword(pwd);
      ksType.setProvider(keyStoreInfo.getProviderName());
      // The enum constant name becomes the type attribute, for example JCEKS or JKS.
      ksType.setType(keyStoreInfo.getKeystoreType().name());
      
      // Construct the KeyManagersType with the above KeyStoreType
      KeyManagersType keyMgrType = new KeyManagersType();
      keyMgrType.setKeyStore(ksType);
      // The store password is also used as the private key password, so the two must match inside
      // the keystore.
      keyMgrType.setKeyPassword(pwd);
      
      type.setKeyManagers(keyMgrType);
   }
   
   /**
    * Configures the SSL truststore related information in the TLS client parameters type.
    * <br>
    * <pre>
    * Example:
    * {@code
    *
    * <trustManagers>
    * 	<keyStore file="<path>" password="<password>" type="JKS"/>
    * </trustManagers>
    *
    * }
    * </pre>
    * @param type the TLS client parameters to update
    */
   private void configTrustStore(TLSClientParametersType type)
   {
      KeyStoreManager ksMgr = getKeyStoreManager();
      
      // User truststore file
      File ksFile = ksMgr.getKeyStoreFile(getUser(), trustStoreName);
      
      // User truststore object
      KeyStoreInfo keyStoreInfo = ksMgr.getKeyStoreInfo(getUser(), trustStoreName);
      
      // Configure the TrustStoreType
      KeyStoreType ksType = new KeyStoreType();
      ksType.setFile(ksFile.getPath());
      String pwd = keyStoreInfo.getUserKeyStore().getPassword();
      ksType.setPassword(pwd);
      ksType.setProvider(keyStoreInfo.getProviderName());
      ksType.setType(keyStoreInfo.getKeystoreType().name());
      
      // Construct the TrustManagersType with the above KeyStoreType
      TrustManagersType trustMgrType = new TrustManagersType();
      // Trust managers need no key password, so only the store is set.
      trustMgrType.setKeyStore(ksType);
      
      type.setTrustManagers(trustMgrType);
   }
   
   /**
    * Protected and non-final, so a subclass can supply the manager instead of looking it up
    * through ConfigUtil.
    */
   protected KeyStoreManager getKeyStoreManager()
   {
      return ConfigUtil.get().getBean(KeyStoreManager.class);
   }

   /**
    * The setters return this for chaining, e.g. new
    * TLSConfigBuilder().keyStoreName("a").trustStoreName("b").build().
    */
   public TLSConfigBuilder keyStoreName(String keyStoreName)
   {
      this.keyStoreName = keyStoreName;
      return this;
   }

   public TLSConfigBuilder trustStoreName(String trustStoreName)
   {
      this.trustStoreName = trustStoreName;
      return this;
   }

   public TLSConfigBuilder disableCNCheck(boolean disableCNCheck)
   {
      this.disableCNCheck = disableCNCheck;
      return this;
   }

   /**
    * Gets the username of the currently logged in user.
    * @return the current user's name
    */
   protected String getUser()
   {
      return ExamineApp.get().getCurrentUser();
   }
}
