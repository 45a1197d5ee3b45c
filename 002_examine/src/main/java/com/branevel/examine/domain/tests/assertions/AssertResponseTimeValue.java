package com.branevel.examine.domain.tests.assertions;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.tests.TestAssertion;
import com.branevel.examine.domain.tests.TestCondition;

import javax.persistence.Column;
import javax.persistence.Entity;

import org.apache.cxf.message.Exchange;
import org.apache.cxf.message.Message;

/**
 * Assertion on the time (in milli seconds) an operation takes from start to finish.
 * 
 */
@Entity
public class AssertResponseTimeValue extends TestAssertion {

	/** Total time for invocation. */
	@Column(name = "MILLI_SECS")
	private int milliSeconds;

	/** Test Condition. */
	private TestCondition testCondition;

	/** Gets time taken. */
	public int getMilliSeconds() {
		return milliSeconds;
	}

	/** Sets total invocation time. */
	public void setMilliSeconds(int milliSeconds) {
		this.milliSeconds = milliSeconds;
	}

	/** Gets test condition. */
	public TestCondition getCondition() {
		return testCondition;
	}

	/** Sets test condition. */
	public void setCondition(TestCondition condition) {
		testCondition = condition;
	}

	/**
	 * Evaluates invocation time assertion using a value and condition.
	 * 
	 * <p>Compares the total invocation time against the configured assertion value using the configured condition.</p>
	 */
	@Override
	public boolean evaluate(Message msg) {
		boolean result = false;
		// A null message fails the assertion.
		if (msg != null) {
			Exchange ex = msg.getExchange();
			// Both timestamps must be set on the exchange, or unboxing them throws.
			Long outTime = (Long)ex.get("request.out.timestamp");
			Long inTime = (Long)ex.get("response.in.timestamp");
			// For example, sent at 1000 and received at 1250 gives 250 ms, which is compared
			// against milliSeconds.
			long responseTime = (inTime - outTime);
			// The measured time goes first and the configured threshold second.
			result = testCondition.evaluate(responseTime, milliSeconds);
			log.trace(I18nHelper.str("request.took.0.ms.threshold.1.condition.2.result.3", 
					responseTime, milliSeconds, testCondition, result));
		}
		return result;
	}
}
