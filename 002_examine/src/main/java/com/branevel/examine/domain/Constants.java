/*
 * Gathers shared values: session and request attribute names, and property keys for HTTP
 * credentials, TLS stores and proxies. It also holds date formats, request timing keys, service
 * paths, SAML 1.0 URIs and resource paths. The class cannot be instantiated and holds only static
 * final fields. One value is computed from MediaTypes rather than written as a literal, so loading
 * Constants also initializes MediaTypes.
 */
package com.branevel.examine.domain;

import com.branevel.examine.ui.projects.rest.config.MediaTypes;

import org.apache.commons.lang.time.FastDateFormat;

public final class Constants {

   private Constants(){}
   
   public static final String USERNAME = "username";
   public static final String PASSWORD = "password";
   public static final String USER = "user";
   public static final String INITIAL_CONTEXT = "initialContext";
   public static final String SERVLET_CONTEXT = "servletContext";
   // JVM parameters and Application setup property keys
   public static final String HTTP_USER = "http.username";
   public static final String HTTP_PASSWORD = "http.password";
   public static final String SSL_TRUSTSTORE = "https.truststore";
   public static final String SSL_KEYSTORE = "https.keystore";
   public static final String SSL_KEYSTORE_PWD = "https.keystore.password";
   public static final String SSL_ACCEPT_UNTRUSTED_SERVER_CERTS = "https.server.accept.unknown.cert";
   public static final String SSL_CLIENT_AUTH_ENABLED = "https.client.auth.required";
   public static final String HTTP_PROXY_HOST = "http.proxy.host";
   public static final String HTTP_PROXY_PORT = "http.proxy.port";

   /**
    * FastDateFormat is thread-safe, so one static instance can be shared. The pattern puts a
    * colon, not a dot, before the unpadded milliseconds field S, so a 5 ms value prints as :5.
    */
   public static final FastDateFormat ISO_DATETIME_FORMAT_WITH_MS = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss:S");
   /**
    * Kept as a public string so the same pattern is available outside FastDateFormat; it uses a
    * 12-hour clock (hh) with an AM/PM marker (aa).
    */
   public static final String DATE_FORMAT = "MMM dd, yyyy hh:mm aa";   
   public static final FastDateFormat FRIENDLY_DT_FMT = FastDateFormat.getInstance(DATE_FORMAT);

   public static final String OUT_TIMESTAMP = "request.out.timestamp";
   public static final String IN_TIMESTAMP = "response.in.timestamp";
   public static final String REQUEST_DURATION = "request.duration";
   public static final String TESTSUITE_ID = "testsuite.id";
   public static final String TEST_SCHEDULE_ID = "test.schedule.id";

   /**
    * Has slashes on both ends, while CXF_SERVICES only starts with one, so the two join
    * differently to neighbouring path segments.
    */
   public static final String WS_SERVICES_PATH = "/ws/";
   
   public static final String CXF_SERVICES = "/services";
   public static final String DEFAULT_STS_NAME = "DefaultSTS";
   
   public static final String SCHEMAS_DIR = "schemas";
   public static final String XSLT_DIR = "xslt";
   
   // SAMLv1 
   public static final String SAML1_CONF_METHOD_ARTIFACT = "urn:oasis:names:tc:SAML:1.0:cm:artifact";
   /**
    * SAML 1.0 subject confirmation methods come first; the authentication method identifiers after
    * them mix OASIS URNs with IETF RFC URNs, as SAML 1.0 defines them.
    */
   public static final String SAML1_CONF_METHOD_BEARER = "urn:oasis:names:tc:SAML:1.0:cm:bearer";
   public static final String SAML1_CONF_METHOD_HOLDER_OF_KEY = "urn:oasis:names:tc:SAML:1.0:cm:holder-of-key";
   public static final String SAML1_CONF_METHOD_SENDER_VOUCHES = "urn:oasis:names:tc:SAML:1.0:cm:sender-vouches";
   public static final String SAML1_AUTHN_PWD = "urn:oasis:names:tc:SAML:1.0:am:password";
   public static final String SAML1_AUTHN_KERBEROS = "urn:ietf:rfc:1510";
   public static final String SAML1_AUTHN_SRP = "urn:ietf:rfc:2945";
   public static final String SAML1_AUTHN_HW_TOKEN = "urn:oasis:names:tc:SAML:1.0:am:HardwareToken";
   public static final String SAML1_AUTHN_SSL = "urn:ietf:rfc:2246";
   public static final String SAML1_AUTHN_X509 = "urn:oasis:names:tc:SAML:1.0:am:X509-PKI";
   public static final String SAML1_AUTHN_PGP = "urn:oasis:names:tc:SAML:1.0:am:PGP";
   public static final String SAML1_AUTHN_SPKI = "urn:oasis:names:tc:SAML:1.0:am:SPKI";
   public static final String SAML1_AUTHN_XKMS = "urn:oasis:names:tc:SAML:1.0:am:XKMS";
   public static final String SAML1_AUTHN_DIG_SIG = "urn:ietf:rfc:3075";
   public static final String SAML1_AUTHN_UNSPEC = "urn:oasis:names:tc:SAML:1.0:am:unspecified";
   /**
    * Namespace for SAML 1.0 actions in the read, write, execute, delete and control set with
    * negation.
    */
   public static final String SAML1_DEF_ACTION_NS = "urn:oasis:names:tc:SAML:1.0:action:rwedc-negation";

   // WS-Adressing
   public static final String WSA_10_NS = "http://www.w3.org/2005/08/addressing";
   
   // License Constants
   public static final String LIC_UNLIMITED_USERS = "unlimited";
   
   public static final String IS_CREATE_SCENARIOS_FOR_ALL_SOAP_OPS = "create.scenarios.all.ops";

   //HTTP Constants
   public static final String MULTIPART_MIXED = MediaTypes.MULTIPART_MIXED_TYPE.toString();

   //Files
   public static final String ATTR_FILE_PATH = "/misc/attribution.txt";
   /**
    * Both file paths begin with "/", making them rooted rather than relative paths.
    */
   public static final String VER_FILE_PATH = "/misc/version.properties";
   
   // Algorithm Constants
   public static final String ALG_SHA1 = "SHA-1";
}
