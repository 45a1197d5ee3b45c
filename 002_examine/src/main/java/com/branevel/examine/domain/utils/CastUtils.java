package com.branevel.examine.domain.utils;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Unchecked casts of collections to the element types the caller expects; CXF's CastUtils does
 * the work. A raw collection passed in gives a raw collection back, so a call used directly as a
 * receiver, as in cast(rawList).iterator(), can be assigned to any element type.
 */
public final class CastUtils {

	private CastUtils() {
	}

	public static <T, U> Map<T, U> cast(Map<? extends T, ? extends U> p) {
		return org.apache.cxf.helpers.CastUtils.cast(p);
	}

	public static <T, E> Collection<T> cast(Collection<E> p) {
		return org.apache.cxf.helpers.CastUtils.cast(p);
	}

	public static <T> Collection<T> cast(Collection<?> p, Class<T> cls) {
		return org.apache.cxf.helpers.CastUtils.cast(p, cls);
	}

	public static <T, E> List<T> cast(List<E> p) {
		return org.apache.cxf.helpers.CastUtils.cast(p);
	}

	public static <T> List<T> cast(List<?> p, Class<T> cls) {
		return org.apache.cxf.helpers.CastUtils.cast(p, cls);
	}
}
