/*
 * Form for HTTP client settings backed by a CXF HTTPClientPolicy: a grid of labelled fields for
 * timeouts, chunking, redirects and request headers sits beside an HttpProxyComponent for proxy
 * details. loadSettings reads the stored policy from the HttpConfigurer bean, or uses a fresh
 * policy if none is stored, copies it into the fields through loadConfig, then loads the current
 * user's proxy credentials. saveSettings works the other way: updateConfig copies the fields into
 * a new policy, the configurer stores it, and proxy credentials are saved through
 * ProxyAuthInfoService when that bean exists. Null becomes empty text on the way in, and empty
 * text becomes null on the way out.
 */
package com.branevel.examine.ui.settings.http;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.http.HttpConfigurer;
import com.branevel.examine.domain.http.ProxyAuthInfo;
import com.branevel.examine.domain.http.ProxyAuthInfoService;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.settings.ISettingsConfigurer;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import org.apache.commons.lang.StringUtils;
import org.apache.cxf.transports.http.configuration.ConnectionType;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;

public class HttpConfigTab extends VerticalLayout implements ISettingsConfigurer {

    /**
     * Label texts for the form rows are looked up through I18nHelper once, when the class loads.
     */
    public final static String CONNECTION_TIMEOUT = I18nHelper.str("connection.timeout1");
    public final static String RECEIVE_TIMEOUT = I18nHelper.str("receive.timeout");
    public final static String AUTO_REDIRECT = I18nHelper.str("auto.redirect");
    public final static String MAX_RETRANSMITS = I18nHelper.str("max.retransmits");
    public final static String ALLOW_CHUNKING = I18nHelper.str("allow.chunking");
    public final static String CHUNKING_THRESHOLD = I18nHelper.str("chunking.threshold");
    public final static String ACCEPT = I18nHelper.str("accept");
    public final static String ACCEPT_LANGUAGE = I18nHelper.str("accept.language");
    public final static String ACCEPT_ENCODING = I18nHelper.str("accept.encoding");
    public final static String CONTENT_TYPE = I18nHelper.str("content.type");
    public final static String HOST = I18nHelper.str("host");
    public final static String CONNECTION = I18nHelper.str("connection");
    public final static String CACHE_CONTROL = I18nHelper.str("cache.control");
    public final static String COOKIE = I18nHelper.str("cookie");
    public final static String BROWSER_TYPE = I18nHelper.str("browser.type");
    public final static String REFERER = I18nHelper.str("referer");

    private HorizontalLayout hlCfg;

    private GridLayout gl;
    private TextField tfConnTimeout;
    private CheckBox cbRedir;
    private TextField tfMaxRetransmits;
    private CheckBox cbAllowChunking;
    private TextField tfAccept;
    private TextField tfAccLang;
    private TextField tfAccEnc;
    private TextField tfContentType;
    private TextField tfHost;
    private OptionGroup optConn;
    private TextField tfCookie;
    private TextField tfBrowserType;
    private TextField tfReferer;
    private TextField tfRecvTimeout;
    private HttpProxyComponent proxy;
    private TextField tfChunkVal;
    private static final String STYLE_HTTP_CONN = "http-connection";
    TextField tfCache;

    public HttpConfigTab() {
        initUI();
    }

    private void initUI() {
        // The guard keeps the layout from being built twice; setupFields must run before gl is
        // added, because that method is what creates the grid.
        if (hlCfg == null) {
            hlCfg = new HorizontalLayout();
            hlCfg.setSpacing(true);
            hlCfg.setMargin(true);
            setupFields();
            proxy = new HttpProxyComponent();
            hlCfg.addComponent(gl);
            hlCfg.addComponent(proxy);
            addComponent(hlCfg);
        }
    }

    private void setupFields() {
        // Components fill the grid cell by cell from left to right, so each label lands in the
        // first column and its field in the second, giving one row per setting.
        gl = new GridLayout(2, 8);
        gl.setWidth("500px");
        gl.setSpacing(true);

        gl.addComponent(new Label(CONNECTION_TIMEOUT));
        tfConnTimeout = getTextField();
        tfConnTimeout.setPropertyDataSource(null);        
        gl.addComponent(tfConnTimeout);

        gl.addComponent(new Label(RECEIVE_TIMEOUT));
        tfRecvTimeout = getTextField();
        tfRecvTimeout.setPropertyDataSource(null);
        gl.addComponent(tfRecvTimeout);

        gl.addComponent(new Label(AUTO_REDIRECT));
        cbRedir = new CheckBox();
        cbRedir.setImmediate(true);
        gl.addComponent(cbRedir);

        gl.addComponent(new Label(MAX_RETRANSMITS));
        tfMaxRetransmits = getTextField();
        tfMaxRetransmits.setPropertyDataSource(null);
        gl.addComponent(tfMaxRetransmits);

        gl.addComponent(new Label(ALLOW_CHUNKING));
        cbAllowChunking = new CheckBox();
        cbAllowChunking.setImmediate(true);
        gl.addComponent(cbAllowChunking);

        gl.addComponent(new Label(CHUNKING_THRESHOLD));
        tfChunkVal = getTextField();
        tfChunkVal.setPropertyDataSource(null);
        gl.addComponent(tfChunkVal);

        gl.addComponent(new Label(ACCEPT));
        tfAccept = getTextField();
        gl.addComponent(tfAccept);

        gl.addComponent(new Label(ACCEPT_LANGUAGE));
        tfAccLang = getTextField();
        gl.addComponent(tfAccLang);

        gl.addComponent(new Label(ACCEPT_ENCODING));
        tfAccEnc = getTextField();
        gl.addComponent(tfAccEnc);

        gl.addComponent(new Label(CONTENT_TYPE));
        tfContentType = getTextField();
        gl.addComponent(tfContentType);

        gl.addComponent(new Label(HOST));
        tfHost = getTextField();
        gl.addComponent(tfHost);

        gl.addComponent(new Label(CONNECTION));
        optConn = new OptionGroup();
        optConn.addStyleName(STYLE_HTTP_CONN);
        optConn.setImmediate(true);
        // The items are the ConnectionType enum constants themselves. loadConfig can therefore
        // select one directly with policy.getConnection(), and updateConfig can cast the value
        // straight back. When nothing is selected, the value is null.
        optConn.addItem(ConnectionType.KEEP_ALIVE);
        optConn.addItem(ConnectionType.CLOSE);        
        gl.addComponent(optConn);

        gl.addComponent(new Label(CACHE_CONTROL));
        tfCache = getTextField();
        gl.addComponent(tfCache);

        gl.addComponent(new Label(COOKIE));
        tfCookie = getTextField();
        gl.addComponent(tfCookie);

        gl.addComponent(new Label(BROWSER_TYPE));
        tfBrowserType = getTextField();
        gl.addComponent(tfBrowserType);

        gl.addComponent(new Label(REFERER));
        tfReferer = getTextField();
        gl.addComponent(tfReferer);
    }

    /**
     * Shared factory that gives every text field on the form the same 200px width.
     */
    private TextField getTextField() {
        TextField tf = new TextField();
        tf.setWidth("200px");
        return tf;
    }

    /**
     * A null policy leaves every field untouched. Text properties go through setFieldValue, so
     * null becomes empty text. Numeric values are turned into strings by concatenation, so a
     * connection timeout of 30000 shows as 30000 in its field.
     */
    public void loadConfig(HTTPClientPolicy policy) {
        if (policy != null) {
            setFieldValue(tfAccept, policy.getAccept());
            setFieldValue(tfAccEnc, policy.getAcceptEncoding());
            setFieldValue(tfAccLang, policy.getAcceptLanguage());
            cbAllowChunking.setValue(policy.isAllowChunking());
            cbRedir.setValue(policy.isAutoRedirect());
            setFieldValue(tfBrowserType, policy.getBrowserType());
            setFieldValue(tfCache, policy.getCacheControl());
            tfChunkVal.setValue(policy.getChunkingThreshold()+"");
            optConn.setValue(policy.getConnection());
            tfConnTimeout.setValue(policy.getConnectionTimeout()+"");
            setFieldValue(tfContentType, policy.getContentType());
            setFieldValue(tfCookie, policy.getCookie());
            setFieldValue(tfHost, policy.getHost());
            tfMaxRetransmits.setValue(policy.getMaxRetransmits()+"");
            // A null proxy server is shown as empty text. The port is passed only when the policy
            // marks it as set; otherwise the proxy component receives null rather than a number.
            String server = policy.getProxyServer() == null ? "" : policy.getProxyServer();
            Integer port = policy.isSetProxyServerPort() ? Integer.valueOf(policy.getProxyServerPort()) : null;
            proxy.setProxySettings(server, port, policy.getProxyServerType());
            tfRecvTimeout.setValue(policy.getReceiveTimeout()+"");
            setFieldValue(tfReferer, policy.getReferer());
        }
    }

    /**
     * Null is replaced by empty text, so a field never holds null after loading.
     */
    private void setFieldValue(AbstractField field, Object val) {
        if (val != null) {
            field.setValue(val);
        } else {
            field.setValue("");
        }
    }

    /**
     * Copies the form into the given policy. Blank text fields become null properties through
     * getFieldValue. Each numeric field is parsed in its own try block. If parsing fails,
     * including for empty input where the value is null, that setter is skipped and the policy
     * keeps the value it already had. For example, typing abc in max retransmits leaves that
     * setting as it was in the policy passed in.
     */
    public void updateConfig(HTTPClientPolicy policy) {
        if (policy != null) {
            policy.setAccept(getFieldValue(tfAccept));
            policy.setAcceptEncoding(getFieldValue(tfAccEnc));
            policy.setAcceptLanguage(getFieldValue(tfAccLang));
            policy.setAllowChunking(cbAllowChunking.booleanValue());
            policy.setAutoRedirect(cbRedir.booleanValue());
            policy.setBrowserType(getFieldValue(tfBrowserType));
            policy.setCacheControl(getFieldValue(tfCache));
            String val = getFieldValue(tfChunkVal);
            try {
                int chunkVal = Integer.parseInt(val);
                policy.setChunkingThreshold(chunkVal);
            } catch (NumberFormatException e) {//Ignore
            }
            // The cast relies on the option items being ConnectionType constants; with no
            // selection the connection property is set to null.
            policy.setConnection((ConnectionType) optConn.getValue());
            val = getFieldValue(tfConnTimeout);
            try {
                Long connTo = Long.parseLong(val);
                policy.setConnectionTimeout(connTo);
            } catch (NumberFormatException e) {//Ignore
            }
            policy.setContentType(getFieldValue(tfContentType));
            policy.setCookie(getFieldValue(tfCookie));
            policy.setHost(getFieldValue(tfHost));
            val = getFieldValue(tfMaxRetransmits);
            try {
                int maxRetrans = Integer.parseInt(val);
                policy.setMaxRetransmits(maxRetrans);
            } catch (NumberFormatException e) {//Ignore
            }
            policy.setProxyServer(proxy.getProxyServer());
            // The port is set only when the proxy component returns one; otherwise the policy's
            // port is left as it was.
            Integer port = proxy.getProxyPort();
            if (port != null) {
                policy.setProxyServerPort(port);
            }
            policy.setProxyServerType(proxy.getProxyServerType());
            Long recTo = null;
            val = getFieldValue(tfRecvTimeout);
            try {
                recTo = Long.parseLong(val);
                policy.setReceiveTimeout(recTo);
            } catch (NumberFormatException e) {//Ignore
            }
            policy.setReferer(getFieldValue(tfReferer));
        } else {
            // A null policy cannot be filled, so an error notification is shown instead.
            // getWindow() needs this tab to be attached to a window at that moment.
            getWindow().showNotification(I18nHelper.str("error.loading.http.settings"), Window.Notification.TYPE_ERROR_MESSAGE);
        }
    }

    /**
     * StringUtils.isEmpty treats both null and empty text as empty, so either comes back as null.
     * Whitespace-only text is kept as it is, so a single space stays a single space. The cast
     * assumes the field holds a String.
     */
    private String getFieldValue(TextField tf) {
        String type = (String) tf.getValue();
        return StringUtils.isEmpty(type) ? null : type;
    }

    public void loadSettings() {
        HttpConfigurer configurer = ConfigUtil.get().getBean(HttpConfigurer.class);
        HTTPClientPolicy policy = configurer.getHttpSettings();
        // When nothing is stored yet, a fresh policy is used, so the form shows the library's
        // default values instead of blank fields.
        if (policy == null) {
            policy = new HTTPClientPolicy();
        }
        loadConfig(policy);
        // Proxy credentials are applied after loadConfig has set the proxy server, port and type
        // on the same component.
        loadProxyAuthInfo();
    }

    private void loadProxyAuthInfo() {
        ProxyAuthInfoService proxyAuthSvc = getProxyAuthInfoService();
        // If the service lookup yields null, the proxy credentials shown are left as they are.
        if (proxyAuthSvc != null) {
            ProxyAuthInfo authInfo = proxyAuthSvc.getForUser(ExamineApp.currentUser(), ProxyAuthInfo.class);
            proxy.setProxyAuth(authInfo);
        }
    }

    private ProxyAuthInfoService getProxyAuthInfoService() {
        return ConfigUtil.get().getBean(ProxyAuthInfoService.class);
    }

    public void saveSettings() {
        // A new policy is filled rather than the loaded one, so only the properties this form sets
        // are carried into what is saved; every other property stays at the library default.
        HTTPClientPolicy policy = new HTTPClientPolicy();
        updateConfig(policy);
        HttpConfigurer configurer = ConfigUtil.get().getBean(HttpConfigurer.class);
        configurer.saveHttpSettings(policy);

        //Save proxy auth info
        ProxyAuthInfo authInfo = proxy.getProxyAuthInfo();
        ProxyAuthInfoService service = getProxyAuthInfoService();
        if (service != null)
            service.save(authInfo);
    }
}
