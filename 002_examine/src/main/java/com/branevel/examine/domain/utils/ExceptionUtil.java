package com.branevel.examine.domain.utils;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;

public class ExceptionUtil {

	/**
	 * This method returns the message of the root (first) exception in the chain of causes that
	 * caused the given exception.
	 * @param t an exception
	 * @return return the message of the root (first) exception in the chain of causes that
	 * caused the given exception.
	 */
	public static String getRootCauseMessage(Throwable t) {
		// getRootCause gives null when t has no cause. t must be non-null here.
		Throwable rootCause = ExceptionUtils.getRootCause(t);
		// an exception without a cause is its own root
		if (rootCause == null) {
			rootCause = t;
		}
		return rootCause.getMessage();
	}
	
	/**
	 * Renders the message chain as an indented tree, one tab deeper per level. A cause whose
	 * message equals the last printed one is skipped: A caused by B caused by B gives "A" then
	 * "\t\_B". Null input gives "".
	 */
	public static String getChainOfCauses(Throwable e) {
		
		StringBuilder builder = new StringBuilder();
		
		if (e != null) {
			
			builder.append(e.getMessage()).append("\n");
			
			String tabs = "\t";
			Throwable current = e;
			
			@SuppressWarnings("unchecked")
			List<Throwable> throwableList = CastUtils.cast(
					(List<?>) ExceptionUtils.getThrowableList(e.getCause()));
			
			for (Throwable t : throwableList) {
				if ( !StringUtils.equals(current.getMessage(), t.getMessage()) ) {
					builder.append(tabs).append("\\_").append(t.getMessage()).append("\n");
					tabs += "\t";
					current = t;
				}
			}
		}
		
		return builder.toString();
	}
	
}
