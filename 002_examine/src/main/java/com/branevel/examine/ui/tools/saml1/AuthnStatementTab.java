/*
 * A tab for building a SAML 1.1 authentication statement from a chosen authentication method, an
 * authentication instant and an optional subject locality given as a DNS domain and an IP address.
 * The form components are created once in the constructor, and getStatement reads their current
 * values into a fresh AuthenticationStatement on each call.
 */
package com.branevel.examine.ui.tools.saml1;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.tools.saml11.AuthenticationStatement;
import com.branevel.examine.domain.tools.saml11.AuthnMethods;
import com.branevel.examine.domain.tools.saml11.Statement;
import com.branevel.examine.domain.tools.saml11.SubjectLocality;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.NativeSelect;
import com.vaadin.ui.PopupDateField;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import java.util.Arrays;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class AuthnStatementTab extends VerticalLayout implements IStatementTab
{
	public static final String	LBL_AUTHN_MTD	= I18nHelper.str("authentication.method");
	public static final String	LBL_AUTHN_TIME	= I18nHelper.str("authentication.instant");
	public static final String	LBL_SUBJ_LOC	= I18nHelper.str("subject.locality");
	public static final String	LBL_DNS_ADDR	= I18nHelper.str("dns.domain.address");
	public static final String	LBL_IP_ADDR		= I18nHelper.str("ip.address");

	private PopupDateField		dfAuthTime;
	private NativeSelect		selAuthMtd;
	private TextField			tfIpAddr;
	private TextField			tfDomain;
	
	public AuthnStatementTab()
	{
		setMargin(true);
		setSpacing(true);
		
		initUI();
	}

	private void initUI()
	{
		addMethod();
		addAuthnInstant();
		addLocality();
	}

	private void addMethod()
	{
		// Offers every AuthnMethods value in declaration order; nothing is preselected here.
		selAuthMtd = new NativeSelect(
			LBL_AUTHN_MTD,
			Arrays.asList(AuthnMethods.values()));

		addComponent(selAuthMtd);
	}

	private void addAuthnInstant()
	{
		dfAuthTime = new PopupDateField(LBL_AUTHN_TIME);
		dfAuthTime.setWidth("200px");
		addComponent(dfAuthTime);
	}

	private void addLocality()
	{
		addComponent(new Label(LBL_SUBJ_LOC));

		FormLayout fl = new FormLayout();
		tfDomain = new TextField(LBL_DNS_ADDR);
		tfDomain.setWidth("200px");
		fl.addComponent(tfDomain);

		tfIpAddr = new TextField(LBL_IP_ADDR);
		tfIpAddr.setWidth("200px");
		// The prompt is only a hint; the address is passed on as typed, without format checks.
		tfIpAddr.setInputPrompt("xxx.xxx.xxx.xxx");
		fl.addComponent(tfIpAddr);

		addComponent(fl);
	}
	
	// /////////////////////////////////////////////////////////////////
	// interface
	// /////////////////////////////////////////////////////////////////
	
	public Statement getStatement()
	{
		AuthenticationStatement authnStmt = new AuthenticationStatement();

		// The selection and date are passed on as they are, including when the user has left them
		// unset.
		authnStmt.setAuthMethod((AuthnMethods)selAuthMtd.getValue());
		authnStmt.setAuthInstant((Date)dfAuthTime.getValue());

		String domain = (String)tfDomain.getValue();
		String ip     = (String)tfIpAddr.getValue();
		if (StringUtils.isNotEmpty(domain) || StringUtils.isNotEmpty(ip))
		{
			SubjectLocality locality = new SubjectLocality();
			locality.setDnsAddress(domain);
			locality.setIpAddress(ip);
			authnStmt.setSubjLocality(locality);
		}
		
		return authnStmt;
	}
}
