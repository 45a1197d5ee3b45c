/*
 * Records when an outgoing request has been written, in the POST_STREAM phase. The time is stored
 * on the exchange under request.out.timestamp, where InTimestampInterceptor reads it back to
 * compute the request duration. When the message carries an ExecutionResult under that class's
 * name, the time also becomes that result's start time.
 */
package com.branevel.examine.domain.interceptors;

import com.branevel.examine.domain.Constants;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.tests.ExecutionResult;
import com.branevel.examine.domain.utils.CalendarUtil;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.apache.cxf.phase.Phase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Interceptor that records the time when the request went out.
 */
public class OutTimestampInterceptor extends AbstractPhaseInterceptor<Message> {
	private static final Logger log = LoggerFactory.getLogger(OutTimestampInterceptor.class);
	
	public OutTimestampInterceptor() {
		super(Phase.POST_STREAM);
	}
	
	@Override
	public void handleMessage(Message message) throws Fault {
		final long currSysTime = System.currentTimeMillis();
		log.debug(I18nHelper.str("current.request.out.time.0", DateFormatUtils.format(currSysTime, Constants.ISO_DATETIME_FORMAT_WITH_MS.getPattern())));
		// Kept on the exchange rather than the message so it is still reachable when the response
		// message is handled.
		message.getExchange().put("request.out.timestamp", currSysTime);
		
		/* Save start time in the execution result. */
		final Object obj = message.get(ExecutionResult.class.getName());
		if (obj!=null && obj instanceof ExecutionResult) {
			final ExecutionResult result = (ExecutionResult)obj;
			result.setStartTime(currSysTime);
			log.debug(I18nHelper.str("saved.start.time.in.scenario.result.with.value.0", CalendarUtil.getTimeAsCalendar(currSysTime)));
		}
	}
}
