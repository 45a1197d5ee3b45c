/*
 * Builds a form for an outbound proxy: server, port, proxy type (HTTP or SOCKS, with HTTP
 * preselected) and credentials. The constructor builds every field at once, so the getters and
 * setters can be called right after construction. setProxySettings and setProxyAuth fill the
 * fields from stored values, and the getters read back what the user typed. getProxyAuthInfo packs
 * the credentials into the ProxyAuthInfo that setProxyAuth last received, or into a new one if
 * none was received.
 */
package com.branevel.examine.ui.settings.http;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.http.ProxyAuthInfo;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.PasswordField;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import org.apache.commons.lang.StringUtils;
import org.apache.cxf.transports.http.configuration.ProxyServerType;

public class HttpProxyComponent extends VerticalLayout {
    public static final String LBL_PROXY_CFG  = I18nHelper.str("b.proxy.configuration.b");
    public static final String PROXY_SERVER = I18nHelper.str("proxy.server");
    public static final String PROXY_TYPE = I18nHelper.str("proxy.type");
    public static final String PORT = I18nHelper.str("port");
    public static final String USERNAME = I18nHelper.str("username");
    public static final String PASSWORD = I18nHelper.str("password");

    private TextField tfServer;
    private TextField tfPort;
    private OptionGroup optType;
    private String STYLE_PROXY_TYPE = "http-proxy-type";
    private TextField tfUser;
    private PasswordField tfPwd;
    /**
     * Holds the object last passed to setProxyAuth; getProxyAuthInfo writes into this same
     * instance rather than creating a new one, so the caller's object also sees the edits.
     */
    ProxyAuthInfo proxyAuthInfo;


    public HttpProxyComponent() {
        initUI();
    }

    private void initUI() {
        setHeight("100%");
        Label lblProxyHeading = new Label(LBL_PROXY_CFG, Label.CONTENT_XHTML);
        addComponent(lblProxyHeading);

        FormLayout proxyFields = getProxyFields();
        addComponent(proxyFields);
        // Gives the form all the space left below the heading, since the layout itself takes the
        // full height.
        setExpandRatio(proxyFields, 1.0f);
    }

    private FormLayout getProxyFields() {
        FormLayout flProxy = new FormLayout();
        tfServer = new TextField(PROXY_SERVER);
        tfServer.setWidth("200px");
        tfPort = new TextField(PORT);
        tfPort.setWidth("75px");
        optType = new OptionGroup(PROXY_TYPE);
        optType.addStyleName(STYLE_PROXY_TYPE);
        optType.addItem(ProxyServerType.HTTP);
        optType.addItem(ProxyServerType.SOCKS);
        // HTTP is the default, so getProxyServerType returns HTTP until the user picks another
        // option or setProxySettings passes another type.
        optType.select(ProxyServerType.HTTP);
        
        tfUser = new TextField(USERNAME);
        tfPwd = new PasswordField(PASSWORD);

        flProxy.addComponent(tfServer);
        flProxy.addComponent(tfPort);
        flProxy.addComponent(optType);
        flProxy.addComponent(tfUser);
        flProxy.addComponent(tfPwd);
        return flProxy;
    }

    public String getProxyServer() {
        return (String)tfServer.getValue();
    }

    /**
     * Returns null when the field is empty or is not an integer: "8080" gives 8080, while "" and
     * "80a" both give null.
     */
    public Integer getProxyPort() {
        Integer port = null;
        String val = (String)tfPort.getValue();
        if (StringUtils.isNotEmpty(val)) {
            try {
                port = Integer.parseInt(val);
            } catch (NumberFormatException ignored) {
            }
        }
        return port;
    }

    public ProxyServerType getProxyServerType() {
        return (ProxyServerType)optType.getValue();
    }

    
    public String getProxyUser() {
        return (String)tfUser.getValue();
    }
    
    public String getProxyPassword() {
        return (String)tfPwd.getValue();
    }

    public void setProxySettings(String server, Integer port, ProxyServerType proxyServerType) {
        tfServer.setValue(server);
        // A null port becomes an empty field, which getProxyPort turns back into null, so a
        // missing port survives a load and read-back.
        tfPort.setValue(port == null ? "" : port.toString());
        optType.setValue(proxyServerType);
    }
    
    public void setProxyAuth(ProxyAuthInfo proxyAuthInfo) {
        // A null argument is ignored: the fields and the held ProxyAuthInfo keep their earlier
        // values.
        if (proxyAuthInfo != null) {
            this.proxyAuthInfo = proxyAuthInfo;
            tfUser.setValue(proxyAuthInfo.getProxyUser());
            tfPwd.setValue(proxyAuthInfo.getProxyPassword());
        }
    }

    public ProxyAuthInfo getProxyAuthInfo() {
        if (proxyAuthInfo == null) {
            proxyAuthInfo = new ProxyAuthInfo();
        }
        proxyAuthInfo.setProxyUser(getProxyUser());
        proxyAuthInfo.setProxyPassword(getProxyPassword());
        // The owner is always overwritten with the logged-in user from ExamineApp, whatever
        // username the object carried before.
        proxyAuthInfo.setUsername(ExamineApp.currentUser());
        return proxyAuthInfo;
    }
}
