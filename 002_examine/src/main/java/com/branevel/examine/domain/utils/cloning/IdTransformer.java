/*
 * Beanlib transformer that copies a Long property value into a new Long of the same value;
 * isTransformable refuses other input, and transform returns null for it.
 */
package com.branevel.examine.domain.utils.cloning;

import net.sf.beanlib.PropertyInfo;
import net.sf.beanlib.spi.CustomBeanTransformerSpi;

public class IdTransformer implements CustomBeanTransformerSpi {

	public boolean isTransformable(Object from, Class<?> toClass,
			PropertyInfo propertyInfo) {
		return (from instanceof Long); 
	}

	public <T> T transform(Object in, Class<T> toClass,
			PropertyInfo propertyInfo) {
		Long val = null;
		
		if(in instanceof Long) {
			Long id = (Long) in;
			val = new Long(id.longValue());
		}
		
		return toClass.cast(val);
	}

}
