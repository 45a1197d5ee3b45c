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
 * Interceptor that records the time when the response came in and the request duration.
 */
public class InTimestampInterceptor extends AbstractPhaseInterceptor<Message> {
	private static final Logger log = LoggerFactory.getLogger(InTimestampInterceptor.class);
	
	public InTimestampInterceptor() {
		// RECEIVE is early in the inbound chain, so the time is taken close to when the response
		// arrived.
		super(Phase.RECEIVE);
	}

	@Override
	public void handleMessage(Message message) throws Fault {
		final long currSysTime = System.currentTimeMillis();
		
		log.debug(I18nHelper.str("current.response.in.time.0", DateFormatUtils.format(currSysTime, Constants.ISO_DATETIME_FORMAT_WITH_MS.getPattern())));
		// Stored in the exchange so it stays available to later interceptors handling this
		// response.
		message.getExchange().put("response.in.timestamp", currSysTime);
		
		/* Save end time in the execution result. */
		final Object obj = message.getExchange().get(ExecutionResult.class.getName());
		// Looked up in the exchange under the class name; when absent, no end time or duration is
		// saved.
		if (obj instanceof ExecutionResult) {
			final ExecutionResult result = (ExecutionResult)obj;
			result.setEndTime(currSysTime);
			log.debug(I18nHelper.str("saved.end.time.in.scenario.result.with.value.0", CalendarUtil.getTimeAsCalendar(currSysTime)));
			
			/* compute duration of the request, which we will save inside the message itself for future use. */
			Long outStartTime = (Long)(message.getExchange().get("request.out.timestamp"));
			// Null when no out timestamp was recorded on this exchange; then no duration is
			// computed. Example: out at 1000 and in at 1350 give 350 ms.
			if (outStartTime!=null) {
				long duration = (currSysTime - outStartTime);
				message.put("request.duration", duration);		// save duration inside message.
				result.setDuration(duration);
				log.debug(I18nHelper.str("request.duration.ms"), duration);
			}
		}
	}
}
