package com.branevel.examine.domain.tests.assertions;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.tests.TestAssertion;
import com.branevel.examine.domain.tests.TestCondition;

import javax.persistence.Column;
import javax.persistence.Entity;

import org.apache.cxf.message.Message;

/**
 * Asserts the response code to use as the value/expression in a condition.
 * 
 */
@Entity
public class AssertHttpResponseCode extends TestAssertion {

	/** Response code to test in the assertion. */
	@Column(name = "RESPONSE_CODE")
	private Integer responseCode;

	/** Condition to use when checking the assertion. */
	private TestCondition testCondition;

	/** Gets response code. */
	public int getResponseCode() {
		// An unset expected code reads as 0.
		return (responseCode == null ? 0 : responseCode);
	}

	/** Sets response code. */
	public void setResponseCode(Integer headerCode) {
		this.responseCode = headerCode;
	}

	/** Gets condition. */
	public TestCondition getCondition() {
		return testCondition;
	}

	/** Sets condition. */
	public void setCondition(TestCondition condition) {
		testCondition = condition;
	}

	/**
	 * Evaluates response code assertion.
	 * 
	 * <p>Response code from the message is evaluated against the expected response code value based on the configured condition.
	 * 
	 * @param msg	Message.
	 * 
	 * @return True if the assertion is passed.
	 */
	@Override
	public boolean evaluate(Message msg) {
		boolean result = false;
		// This may be null when the message carries no response code; it is passed on unchanged.
		Integer responseCode = (Integer)msg.get(Message.RESPONSE_CODE);
		// With no condition configured, the assertion always fails.
		if (testCondition != null) {
			// The actual code goes first and the expected code second.
			result = testCondition.evaluate(responseCode, getResponseCode());
			log.debug(I18nHelper.str("evaluated.condition.0.on.values.1.2.with.result.3", 
					testCondition.name(), responseCode, getResponseCode(), result));
		}		
		return result;
	}
}
