package com.branevel.examine.domain.policy;

import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;

import java.io.File;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.neethi.Policy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Class encapsulating a CXF PolicyBuilderImpl.
 * It is used to take a {@link File} containing a WS-Policy instance and
 * produce a {@link Policy} that encapsulates the WS-Policy stuff.
 * <p>
 * This class is Spring-compatible.
 * </p>
 * 
 */
@Component
public class PolicyBuilder {

	private static final Logger logger = LoggerFactory
			.getLogger(PolicyBuilder.class);

	/**
	 * Resolved lazily from the application context on the first getPolicy(InputStream) call unless
	 * set through setBuilderImpl. Once found, it is kept for all later calls.
	 */
	org.apache.cxf.ws.policy.PolicyBuilder builderImpl;

	/**
	 * Get the policy stored in a file.
	 * <p>
	 * This method is designed to never throw an exception:
	 * </p>
	 * <ul>
	 * <li>If there is a problem reading the input stream, <code>null</code>
	 * will be returned.</li>
	 * <li>If there is a problem producing a
	 * {@link org.apache.neethi.Policy } object, <code>null</code> will be
	 * returned.</li>
	 * </ul>
	 * <p>
	 * The policyFile parameter may be <code>null</code>, as long as it is not it
	 * must reference an actual file.
	 * </p>
	 * 
	 * @param policyFile
	 * @return A Policy if one can be created.
	 */
	public Policy getPolicy(File policyFile) {
		Policy policy = null;
		// A null or missing file yields null without opening anything.
		if (policyFile != null && policyFile.exists()) {
			InputStream is = null;
			try {
				is = FileUtils.openInputStream(policyFile);
				policy = getPolicy(is);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closes the stream whether or not parsing succeeded. The InputStream overload
				// never closes what it is given.
				IOUtils.closeQuietly(is);
			}
		}

		return policy;
	}

	/**
	 * This method retrieves a {@link org.apache.neethi.Policy} instance from
	 * the policy in the given input stream by delgating to the CXF
	 * {@link org.apache.cxf.ws.policy.PolicyBuilder}.
	 * <p>
	 * If there is an exception when opening the input stream, it is up to the
	 * caller to handle it.
	 * </p>
	 * <p>
	 * If no CXF {@link org.apache.cxf.ws.policy.PolicyBuilder} is available,
	 * <code>null</code> will be returned.
	 * </p>
	 * 
	 * @param is
	 * @return A policy if one can be created.
	 */
	public Policy getPolicy(InputStream is) throws Exception {
		Policy policy = null;

		// A null lookup result is not cached, so the context is asked again on the next call.
		if (builderImpl == null) {
			// See if we can get it from the application context
			builderImpl = ConfigUtil.get().getBean(
					org.apache.cxf.ws.policy.PolicyBuilder.class);
		}

		if (builderImpl != null) {
			policy = builderImpl.getPolicy(is);
		} else {
			logger.warn(I18nHelper.str("could.not.get.policybuilder.instance"));
		}

		return policy;
	}

	/**
	 * @param builderImpl the builderImpl to set
	 */
	public void setBuilderImpl(org.apache.cxf.ws.policy.PolicyBuilder builderImpl) {
		this.builderImpl = builderImpl;
	}
}
