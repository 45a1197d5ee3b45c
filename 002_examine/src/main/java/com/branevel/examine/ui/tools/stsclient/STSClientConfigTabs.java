/*
 * Holds the STS client settings in three tabs and sends the token request. The constructor creates
 * one STSClientConfig, which all tabs share. Each configurer loads from it when first shown, and
 * on Send the main, HTTP and WS-Security configurers write into it in that order before the
 * STSClient bean is called. A non-null response is fired as an STSResponseReceivedEvent on the
 * application event router. Validation errors show a warning and switch tabs; other failures are
 * logged and shown in an error dialog.
 */
package com.branevel.examine.ui.tools.stsclient;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.security.sts.client.STSClient;
import com.branevel.examine.domain.soap.security.sts.client.STSClientConfig;
import com.branevel.examine.ui.common.InvalidConfigurationException;
import com.branevel.examine.ui.tools.stsclient.main.MainConfigTab;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.dialogs.ErrorDialog;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.VerticalLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

@SuppressWarnings("serial")
public class STSClientConfigTabs extends VerticalLayout {

	public static final String STYLE_TAB_CAPTION = "sts-client-caption";
	public static final String ICON_EXECUTE = "/icons/execute.png";
	public static final String LBL_SEND_REQUEST = I18nHelper.str("send.request");

	TabSheet	configTabs;
	public static final String CAPTION = I18nHelper.str("configure.the.ws.trust.client");
	public static final String LABEL_MAIN = I18nHelper.str("main");
	public static final String LABEL_HTTP = I18nHelper.str("http");
	public static final String LABEL_WSS = I18nHelper.str("ws.security");
	
	ISTSClientConfigurer	mainCfg;
	ISTSClientConfigurer	httpCfg;
	ISTSClientConfigurer	wssCfg;
	/**
	 * These labels are placeholder tab contents; the selection listener swaps each one for its
	 * real configurer the first time its tab is chosen.
	 */
	Label	lblHttp = new Label(LABEL_HTTP);
	Label	lblWss = new Label(LABEL_WSS);

	STSClientConfig	clientCfg;
	
	public static final Logger logger = LoggerFactory.getLogger(STSClientConfigTabs.class);

	/**
	 * initUI must run first because it creates mainCfg through getMainConfigurer. Only the main
	 * tab is loaded here; the other tabs load on first selection.
	 */
	public STSClientConfigTabs() {
		initUI();
		clientCfg = new STSClientConfig();
		mainCfg.load(clientCfg);
	}

	private void initUI() {
		setSizeFull();
		setSpacing(true);
		setMargin(true);
		addHeader();
		addComponent(new LinkButton(LBL_SEND_REQUEST, ICON_EXECUTE, new Button.ClickListener() {
			@Override
			public void buttonClick(Button.ClickEvent event) {
				sendRequest();
			}
		}));
		initTabSheet();
		// Lets the tab sheet take all the height left after the header and the send link.
		setExpandRatio(configTabs, 1);
	}

	private void addHeader() {
		HorizontalLayout hl = new HorizontalLayout();
		hl.setSpacing(true);
		hl.setWidth("100%");
		Label lblCaption = new Label(CAPTION, Label.CONTENT_XHTML);
		lblCaption.setStyleName(STYLE_TAB_CAPTION);
		hl.addComponent(lblCaption);
		hl.setExpandRatio(lblCaption, 1);
		addComponent(hl);
	}

	private void sendRequest() {
		try {
			// The getters create any configurer that was never shown. Such a tab still runs
			// update, from a component that never loaded clientCfg.
			getMainConfigurer().update(clientCfg);
			getHttpConfigurer().update(clientCfg);
			getWssConfigurer().update(clientCfg);
			
			Element responseEl = getSTSClient().requestSecurityToken(clientCfg);
			if (responseEl != null) {
				//Fire event
				ExamineApp.get().getEventRouter().fire(new STSResponseReceivedEvent(responseEl));
			}
		} catch (InvalidConfigurationException e) {
			ExamineApp.get().showWarning(e.getMessage());
			// Switches to the component the exception names as its source, so the user sees where
			// the input was rejected.
			configTabs.setSelectedTab(e.getSource());
		} catch (Exception e) {
			String err = I18nHelper.str("error.getting.security.token.from.sts.endpoint");
			String stsEndpoint = clientCfg.getStsEndpoint();
			// Logs the localized message pattern with the endpoint and the exception text. The
			// dialog then shows the same text followed by the endpoint, plus the full stack trace.
			logger.error(I18nHelper.str("0.message", err), stsEndpoint, e != null ? e.getMessage() : "Null");
			ErrorDialog dlg = new ErrorDialog(I18nHelper.str("sts.response.error"));
			dlg.setMessage(err + stsEndpoint);
			dlg.setStackTraceDetails(e);
			ExamineApp.get().getMainWindow().addWindow(dlg);
		}
	}

	private STSClient getSTSClient() {
		// The client is looked up from the application's bean container on every send rather than
		// held in a field.
		return ConfigUtil.get().getBean(STSClient.class);
	}

	private void initTabSheet() {
		configTabs = new TabSheet();
		configTabs.setSizeFull();
		configTabs.setStyleName("minimal");
		configTabs.addTab(getMainConfigurer(), LABEL_MAIN);
		configTabs.addTab(lblHttp, LABEL_HTTP);
		configTabs.addTab(lblWss, LABEL_WSS);
		configTabs.addListener(new TabSheet.SelectedTabChangeListener() {
			@Override
			public void selectedTabChange(TabSheet.SelectedTabChangeEvent event) {
				// After replacement the selected component is the configurer, not the label. So
				// each branch runs at most once per tab, and later selections keep the edited
				// values without reloading.
				Component selTab = event.getTabSheet().getSelectedTab();
				if (selTab == lblHttp) {
					configTabs.replaceComponent(lblHttp, getHttpConfigurer());
					getHttpConfigurer().load(clientCfg);
				} else if (selTab == lblWss) {
					configTabs.replaceComponent(lblWss, getWssConfigurer());
					getWssConfigurer().load(clientCfg);
				}
			}
		});
		addComponent(configTabs);
	}

	private ISTSClientConfigurer getMainConfigurer() {
		if (mainCfg == null) {
			mainCfg = new MainConfigTab();
		}
		return mainCfg;
	}
	private ISTSClientConfigurer getHttpConfigurer() {
		if (httpCfg == null) {
			httpCfg = new HttpConfigTab();
		}
		return httpCfg;
	}
	private ISTSClientConfigurer getWssConfigurer() {
		if (wssCfg == null) {
			wssCfg = new WSSConfigView();
		}
		return wssCfg;
	}

}
