/*
 * Reports policy failures in two places: the message and exception go to the log, then an error
 * dialog titled with the localized policy.error text shows the message and stack trace on the main
 * window.
 */
package com.branevel.examine.ui.policy;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.utils.dialogs.ErrorDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple Utility class to display policy errors
 */
public class PolicyErrorUtil {

	public static final Logger logger = LoggerFactory.getLogger(PolicyErrorUtil.class);

	public static final String ERR_SAVE = I18nHelper.str("error.saving.ws.policy.file");
	
	public static void showErrorDialog( String msg, Exception e ){
		
		logger.error( msg, e );
		
		ErrorDialog errDlg = new ErrorDialog( I18nHelper.str("policy.error") );
		errDlg.setMessage( msg );
		errDlg.setStackTraceDetails( e );
		ExamineApp.get().getMainWindow().addWindow( errDlg );
		
	}
}
