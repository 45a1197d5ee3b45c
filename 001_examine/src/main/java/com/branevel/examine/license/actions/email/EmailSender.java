/*
 * Sends plain-text emails from a configured sender address through a Spring JavaMailSender,
 * optionally blind-copying a fixed list of addresses. Before each send, a JavaMailSenderImpl gets
 * the from address as its username and a password fetched through a callback handler class named
 * in configuration. That handler class is loaded and instantiated anew on every send.
 */
package com.branevel.examine.license.actions.email;

import javax.mail.internet.MimeMessage;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.mail.javamail.MimeMessagePreparator;

public class EmailSender {
    // base setting
    JavaMailSender mailSender;
    
    // username info
    String fromAddr;
    String pwCallbackHandlerClass;
    
    // BCC email address to send carbon copies
    String[] bccAddresses;
    
    public static final Logger logger = LoggerFactory.getLogger(EmailSender.class);

    protected void configureSender(JavaMailSenderImpl mailSender){
        mailSender.setUsername(fromAddr);
        mailSender.setPassword(getPassword());
    }
    
	public void sendMessage(final String to, final String subject, final String msgBody) {
	    // Other JavaMailSender implementations are used as configured, with no credentials set
	    // here.
	    if(mailSender instanceof JavaMailSenderImpl) {
	        logger.debug("Initializing JavaMailSenderImpl with username and password");
	        configureSender((JavaMailSenderImpl) mailSender);
	    }
	    
		// The preparator runs inside send, filling the message from the captured arguments and
		// from the current fromAddr and BCC list.
		mailSender.send(new MimeMessagePreparator() {
		    public void prepare(MimeMessage mimeMessage) throws Exception {
		        MimeMessageHelper helper = new MimeMessageHelper(mimeMessage);
		        helper.setTo(to);
		        helper.setFrom(fromAddr);
		        // BCC is optional; a null array leaves the message without blind copies.
		        if (bccAddresses != null) {
		            helper.setBcc(bccAddresses);
		        }
		        helper.setText(msgBody);
		        helper.setSubject(subject);
		    }
		});
	}
	
	/**
	 * Returns an empty string when no handler class is set or the class is not a CallbackHandler.
	 * It also returns an empty string when loading, instantiating or running the callback throws;
	 * those errors are logged, not rethrown.
	 */
	protected String getPassword(){
	    String pwd = "";
	    if (pwCallbackHandlerClass != null) {
	        try {
	            // Loaded through the current thread's context class loader and needs a public
	            // no-argument constructor. DefaultEmailPwCbClass is one such handler: it answers
	            // with the mail.password system property.
	            Class<?> pwCbCls = Class.forName(pwCallbackHandlerClass, true, Thread.currentThread().getContextClassLoader());
	            Object obj = pwCbCls.newInstance();
	            if (obj instanceof CallbackHandler) {
	                EmailPasswordCallback cb = new EmailPasswordCallback(fromAddr);
	                ((CallbackHandler) obj).handle(new Callback[] {cb});
	                pwd = String.valueOf(cb.getPassword());
	            }    
	        } catch (Exception e) {
	            logger.error("Error creating instance of password callback class: {}", pwCallbackHandlerClass, e);
	        }	        
	    } else {
	        logger.warn("Password callback handler is not registered for email sender! Sending emails may not succeed!");
	    }
	    return pwd;
	}
	
    public void setFromAddr(String fromAddr) {
        this.fromAddr = fromAddr;
    }
    
    public void setPwCallbackHandlerClass(String pwCallbackHandlerClass) {
        this.pwCallbackHandlerClass = pwCallbackHandlerClass;
    }
    
    public void setBccAddresses(String[] bccAddresses){
        this.bccAddresses = bccAddresses;
    }

    public void setMailSender(JavaMailSender mailSender){
        this.mailSender = mailSender;
    }


}
