/*
 * Presents and edits a test suite's completion notifications: an email checkbox, a free-text field
 * of extra recipients and an instant-message checkbox, followed by an update button. loadData must
 * run first, since it records the suite id and fills the fields from the suite's stored
 * notification config. Pressing update looks the suite up again by that id, copies the three field
 * values into its config and saves the suite through the TestSuiteManager bean. Until loadData has
 * run the id is null, so update only shows a not-found warning.
 */
package com.branevel.examine.ui.tests.notification;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.tests.TestSuite;
import com.branevel.examine.domain.tests.TestSuiteManager;
import com.branevel.examine.domain.tests.TestSuiteNotificationConfig;
import com.branevel.examine.ui.tests.TestSuiteUtil;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

public class NotificationTab extends VerticalLayout
{
	CheckBox cbEmailUser;
	TextField tfOtherRecipients;
	CheckBox cbSendIM;

	Long suiteId;

	public NotificationTab()
	{
		initUI();
	}

	private void initUI()
	{
		setSpacing( true );
		setMargin( true );

		// The caption is rendered as XHTML, so markup in the translated string shows as formatting
		// rather than as literal text.
		Label lbl = new Label( I18nHelper.str( "b.notification.options.on.test.suite.completion.b" ),
		        Label.CONTENT_XHTML );
		addComponent( lbl );

		addEmailConfig();
		addJabberConfig();

		addUpdateButton();
	}

	private void addEmailConfig()
	{
		VerticalLayout vl = new VerticalLayout();
		vl.setSpacing( true );
		vl.setMargin( false, false, true, false );

		Label lblEmail = new Label( I18nHelper.str( "email.configuration" ) );
		lblEmail.setStyleName( "testsuite-email-config" );
		vl.addComponent( lblEmail );

		cbEmailUser = new CheckBox( I18nHelper.str( "send.email" ) );
		vl.addComponent( cbEmailUser );

		// Add other recipients field.
		HorizontalLayout hl2 = new HorizontalLayout();
		hl2.setWidth( "100%" );
		tfOtherRecipients = new TextField( I18nHelper.str( "additional.recipients.comma.separated.list" ) );
		tfOtherRecipients.setWidth( "75%" );
		hl2.addComponent( tfOtherRecipients );
		vl.addComponent( hl2 );

		addComponent( vl );
	}

	private void addJabberConfig()
	{
		VerticalLayout vl = new VerticalLayout();
		vl.setSpacing( true );
		vl.setMargin( false, false, true, false );

		Label lbl = new Label( I18nHelper.str( "jabber.configuration" ) );
		lbl.setStyleName( "testsuite-email-config" );
		vl.addComponent( lbl );

		HorizontalLayout hl = new HorizontalLayout();
		hl.setSpacing( true );
		cbSendIM = new CheckBox( I18nHelper.str( "send.jabber.notification" ) );
		hl.addComponent( cbSendIM );

		vl.addComponent( hl );

		addComponent( vl );
	}

	private void addUpdateButton()
	{
		// Place the update button.
		Button btnCfg = new Button( I18nHelper.str( "update" ), new Button.ClickListener()
		{
			@Override
			public void buttonClick( Button.ClickEvent event )
			{
				updateConfig();
			}
		} );
		btnCfg.setWidth( "75px" );
		addComponent( btnCfg );
	}

	private void updateConfig()
	{
		// A null id, from update pressed before loadData, skips the lookup and takes the same
		// not-found path as an id with no suite.
		TestSuite suite = suiteId == null ? null : TestSuiteUtil.getSuiteForId( suiteId );
		if ( suite == null )
		{
			ExamineApp.get().showWarning( I18nHelper.str( "test.suite.not.found" ) );
			return;
		}

		TestSuiteNotificationConfig notificationConfig = suite.getNotificationConfig();
		// Suites without a config get a fresh one attached here, so the save below stores it along
		// with the suite.
		if ( notificationConfig == null )
		{
			notificationConfig = new TestSuiteNotificationConfig();
			suite.setNotificationConfig( notificationConfig );
		}
		// Comparing with Boolean.TRUE turns a null checkbox value into false instead of failing on
		// unboxing.
		notificationConfig.setSendMail( Boolean.TRUE.equals( cbEmailUser.getValue() ) );
		notificationConfig.setAdditionalRecipients( (String)tfOtherRecipients.getValue() );
		notificationConfig.setSendIM( Boolean.TRUE.equals( cbSendIM.getValue() ) );

		TestSuiteManager suiteMgr = ConfigUtil.get().getBean( TestSuiteManager.class );
		// The suite returned by the manager replaces the local reference, and its name is what the
		// notification reports.
		suite = suiteMgr.saveTestSuite( suite );

		ExamineApp.get().showNotification( I18nHelper.str( "updated.testsuite.0.successfully", suite.getName() ) );
	}

	public void loadData( Long suiteId )
	{
		// The id is kept for updateConfig, which reloads the suite rather than reusing this
		// instance.
		this.suiteId = suiteId;

		TestSuite suite = TestSuiteUtil.getSuiteForId( suiteId );

		TestSuiteNotificationConfig notificationConfig = suite.getNotificationConfig();
		// With no stored config, both boxes are unticked and there are no recipients.
		if ( notificationConfig != null )
		{
			cbEmailUser.setValue( notificationConfig.isSendMail() );
			tfOtherRecipients.setValue( notificationConfig.getAdditionalRecipients() );
			cbSendIM.setValue( notificationConfig.isSendIM() );

		}
		else
		{
			cbEmailUser.setValue( false );
			tfOtherRecipients.setValue( "" );
			cbSendIM.setValue( false );
		}
	}
}
