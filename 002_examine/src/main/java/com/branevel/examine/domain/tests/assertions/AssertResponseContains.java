package com.branevel.examine.domain.tests.assertions;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.tests.TestAssertion;
import com.branevel.examine.domain.utils.MessageUtils;

import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Transient;
import javax.xml.soap.SOAPMessage;

import org.apache.cxf.message.Message;

/**
 * Assertion on the response message against a provided string.
 *
 */
@Entity
public class AssertResponseContains extends TestAssertion {

	/** Indicates if the search text is in regex format. */
	private boolean isRegEx;

	/** Response contents to search for. */
	@Column(name = "SEARCH_TXT")
	private String searchText;

	/** Pattern to use for regex search. */
	@Transient
	private Pattern pattern;

	/** Constructor. */
	public AssertResponseContains() {
	
	}
	
	/**
	 * When regEx is set, the pattern is compiled at once, so a bad expression throws here. regEx
	 * must not be null, because it is unboxed.
	 */
	public AssertResponseContains(Boolean regEx, String searchText) {
		this.isRegEx = regEx;
		this.searchText = searchText;
		if (isRegEx) {
			// MULTILINE lets ^ and $ match at each line and DOTALL lets . cross newlines, so one
			// pattern can span a multi-line message.
			this.pattern = Pattern.compile(searchText, Pattern.MULTILINE | Pattern.DOTALL);
		}
	}
	
	/** Gets if the search text is in regex format. */
	public boolean isRegEx() {
		return isRegEx;
	}

	/** Gets search text. */
	public String getSearchText() {
		return searchText;
	}

	/** Sets search text. */
	public void setSearchText(String searchText) {
		this.searchText = searchText;
		this.pattern = null;
	}

	/** Sets whether to perform a regex search on the response content. */
	public void setRegEx(boolean regEx) {
		this.isRegEx = regEx;
	}

	/** 
	 * Checks if the response string returned by the test assertion matches the configured search string.
	 * 
	 * <p>If the reg ex flag is set, a regex comparison is done, else a simple string containment check is done.</p>
	 */
	@Override
	public boolean evaluate(Message msg) {
		boolean isMatch = false;
		try {
			String content = "";
			SOAPMessage soapMsg = msg.getContent(SOAPMessage.class);
			if (soapMsg != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				soapMsg.writeTo(baos);
				// The SOAP message is serialized and read back as UTF-8 text.
				content = baos.toString("UTF-8");
			}
			else { // try and get message content from the InputStream
				content = MessageUtils.getMessageInputStreamContents(msg);
			}
			// check if this is a reg ex search or a string comparison search
			if (isRegEx()) {
				// The regex must match the whole content, unlike the substring test. "Fault" fails
				// on "<Fault/>" while ".*Fault.*" passes.
				isMatch = isRegexMatch(content);
			} 
			else {
				isMatch = isStringMatch(content);
			}
			log.debug(isMatch ? I18nHelper.str("match.found") : I18nHelper.str("no.match.found"));
		} catch (Exception e) {
			log.error(I18nHelper.str("error.occurred.when.evaluating.response.contains.assertion"), e);
		} 
		return isMatch;
	}

	/** Performs a regex search on the string using the configured pattern. */
	protected boolean isRegexMatch(String content) {
		// the pattern is transient, so it is not set when created through the default constructor
		if (pattern == null) {
			pattern = Pattern.compile(searchText, Pattern.MULTILINE | Pattern.DOTALL);
		}
		log.debug(I18nHelper.str("doing.regex.search.using.pattern.0.against.content.1", 
				pattern.toString(), content));
		Matcher matcher = pattern.matcher(content);
		return matcher.matches();
	} 
	
	/** Does a string compare on the string and configured search string using a straight <code>contains()</code> test. */
	protected boolean isStringMatch(String content) {
		log.debug(I18nHelper.str("doing.string.compare.search.text.0.content.1", 
				searchText, content));
		// This is a case-sensitive substring test.
		return content.contains(searchText);
	}
}
