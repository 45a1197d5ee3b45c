package com.branevel.examine.domain.policy;

import org.apache.neethi.Policy;

/**
 * Class encapsulating the access to methods that will update and maintain a
 * {@link org.apache.neethi.Policy} instance.
 */
public class PolicyUpdater {

	/**
	 * Normalize the provided policy.
	 * <p>
	 * If <code>policy</code> is <code>null</code>, <code>null</code> will
	 * be returned.
	 * </p>
	 * 
	 * @param policy
	 * @return The normalized policy.
	 */
	public Policy normalize(Policy policy) {
		Policy normalPolicy = policy;
		if (policy != null) {
			// A null policy is passed back as is. Otherwise the result comes from neethi's
			// normalize(false).
			normalPolicy = policy.normalize(false);
		}
		return normalPolicy;
	}
}
