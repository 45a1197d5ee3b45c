package com.branevel.examine.domain.tests.assertions;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.tests.TestAssertion;
import com.branevel.examine.domain.tests.TestCondition;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;

import org.apache.cxf.helpers.CastUtils;
import org.apache.cxf.message.Message;

/**
 * Assertion on a HTTP header.
 * 
 */
@Entity
public class AssertHttpHeader extends TestAssertion {

	/** Header name. */
	@Column(name = "HEADER_NAME")
	private String headerName;

	/** Header value. */
	@Column(name = "HEADER_VALUE")
	private String headerValue;

	/** Test condition. */
	private TestCondition testCondition;

	/** Gets header name. */
	public String getHeaderName() {
		return headerName;
	}

	/** Sets header name. */
	public void setHeaderName(String headerName) {
		this.headerName = headerName;
	}

	/** Gets header value. */
	public String getHeaderValue() {
		return headerValue;
	}

	/** Sets header value. */
	public void setHeaderValue(String headerValue) {
		this.headerValue = headerValue;
	}

	/** Gets condition to use for assertion checking. */
	public TestCondition getCondition() {
		return testCondition;
	}

	/** Sets condition to use for assertion checking. */
	public void setCondition(TestCondition condition) {
		testCondition = condition;
	}

	/** {@inheritDoc} */
	@Override
	public boolean evaluate(Message msg) {
		boolean result = false;
		// Without a protocol header map, every condition yields false, NOT_CONTAINS included.
		Map<String, List<String>> reqHeaders = CastUtils.cast((Map) msg.get(Message.PROTOCOL_HEADERS));
		if (reqHeaders != null) {
			switch (testCondition) {
			case EQ:
				// EQ passes when any value of the named header equals the configured value.
				result = isHeaderValueMatchFound(reqHeaders);
				break;
			case CONTAINS:
				result = isHeaderPresent(reqHeaders);
				break;
			case NOT_CONTAINS:
				// only need to check for the presence of the header and reverse the result of the check
				result = !(isHeaderPresent(reqHeaders));
				break;
			// Any other condition leaves the assertion failed.
			default:
				break;
			}
		}
		return result;
	}

	/** Returns true if the header name is present in the request headers. */
	private boolean isHeaderPresent(Map<String, List<String>> reqHeaders) {
		boolean isHeaderPresent = false;
		Set<String> names = reqHeaders.keySet();
		for (String name : names) {
			// Header names are compared ignoring case, so "content-type" finds a "Content-Type"
			// entry.
			isHeaderPresent = name.equalsIgnoreCase(headerName);
			if (isHeaderPresent) {
				log.trace(I18nHelper.str("found.header"), headerName);
				break;
			}
		}
		return isHeaderPresent;
	}

	/** Returns true if a header value match was found. */
	private boolean isHeaderValueMatchFound(Map<String, List<String>> reqHeaders) {
		boolean isMatchFound = false;
		Set<String> names = reqHeaders.keySet();
		for (String name : names) {
			if (name.equalsIgnoreCase(headerName)) {
				log.trace(I18nHelper.str("found.header"), name);
				// A header may carry several values; one matching value is enough.
				List<String> values = reqHeaders.get(name);
				for (String value : values) {
					// Values are also compared ignoring case, so "TEXT/XML" matches a configured
					// "text/xml".
					isMatchFound = value.equalsIgnoreCase(headerValue);
					if (isMatchFound) {
						log.trace(I18nHelper.str("found.matching.value.for.header"), value, name);
						break;
					}
				}
			}
		}
		return isMatchFound;
	}
}
