/*
 * Gives beanlib a new IdTransformer each time a custom transformer is requested and ignores the
 * context transformer.
 */
package com.branevel.examine.domain.utils.cloning;

import net.sf.beanlib.spi.BeanTransformerSpi;
import net.sf.beanlib.spi.CustomBeanTransformerSpi;

public class IdTransformerFactory implements CustomBeanTransformerSpi.Factory {

	public CustomBeanTransformerSpi newCustomBeanTransformer(
			BeanTransformerSpi contextBeanTransformer) {
		return new IdTransformer();
	}

}
