package com.branevel.examine.domain.policy;

import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.dao.PolicyDataDao;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.users.UserUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.cxf.service.Service;
import org.apache.cxf.service.model.BindingInfo;
import org.apache.cxf.service.model.BindingOperationInfo;
import org.apache.cxf.service.model.EndpointInfo;
import org.apache.cxf.service.model.ServiceInfo;
import org.apache.cxf.ws.policy.EffectivePolicy;
import org.apache.cxf.ws.policy.PolicyEngine;
import org.apache.cxf.ws.policy.PolicyEngineImpl;
import org.apache.neethi.Policy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Policy utility class used to maintain records containing information about
 * policies for a particular user.
 * <p>
 * Policy contents are stored on the hard drive (see
 * {@link #getUserPoliciesDir(String)}), but information about the policy file
 * contents is stored in the persistent database. This can be used to locate the
 * backing policy files for particular users.
 * </p>
 * <p>
 * This class is Spring-compatible.
 * </p>
 * 
 */
@Component
public class PolicyManager {

	/**
	 * Persistence layer DAO.
	 */
	@Autowired
	PolicyDataDao dao;

	/**
	 * Policies directory under user directory.
	 */
	public static final String POLICIES_DIR = "policies";

	private static final Logger logger = LoggerFactory
			.getLogger(PolicyManager.class);

	/**
	 * Get the folder where a user's policies are located.
	 * <p>
	 * If the directory does not exist, it will be created. This method will
	 * always return a non-<code>null</code> Java {@link File} object but if
	 * the directory could not be created, errors will be produced.
	 * </p>
	 * 
	 * @param user
	 * @return A Java File object representing the full on-disk path to the
	 *         policies directory.
	 */
	public File getUserPoliciesDir(String user) {
		File baseDir = UserUtils.getBaseDir();
		// The user name becomes a path segment unchecked. Callers taking outside names go through
		// isUserDirWithinBaseDir first.
		File userDir = new File(baseDir, user);
		// <base dir>/<username>/policies
		File policiesDir = new File(userDir, POLICIES_DIR);
		if (!policiesDir.exists()) {
			// mkdirs returns false when creation fails. The File is returned anyway, so callers
			// must check exists() themselves.
			boolean isCreated = policiesDir.mkdirs();
			if (!isCreated) {
				logger.error(I18nHelper.str("error.creating.policies.dir.0",
						policiesDir.getAbsolutePath()));
			}
		}
		logger.debug(I18nHelper.str("returning.user.policies.dir.0",
				policiesDir.getAbsolutePath()));

		return policiesDir;
	}

	/**
	 * Get the policy file with the specified name and username.
	 * <p>
	 * Note: this method returns <code>null</code> if the user or file name is
	 * empty, and the Java {@link File} object that is returned may not
	 * actually exist upon its return.
	 * </p>
	 * 
	 * @param user
	 * @param fileName
	 * @return The policy file, which may not exist.
	 */
	public File getPolicyFile(String user, String fileName) {
		File file = null;
		// Both checks keep names like "../other" from escaping. The user dir must sit under the
		// base dir, and the file must sit under that user's policies dir. Any failed check gives
		// null, not an exception.
		if (StringUtils.isNotEmpty(user) && StringUtils.isNotEmpty(fileName)
				&& isUserDirWithinBaseDir(user)) {
			// Creates the policies directory if it is missing, so even a lookup of a nonexistent
			// file can create directories.
			File policiesDir = getUserPoliciesDir(user);
			File candidate = new File(policiesDir, fileName);
			if (isWithin(policiesDir, candidate)) {
				file = candidate;
			}
		}

		return file;
	}

	private boolean isUserDirWithinBaseDir(String user) {
		File baseDir = UserUtils.getBaseDir();
		// With no base dir, new File("") canonicalizes to the working directory. That matches how
		// new File(null, user) resolves the user path relative to it.
		File root = (baseDir != null ? baseDir : new File(""));
		return isWithin(root, new File(baseDir, user));
	}

	private static boolean isWithin(File dir, File file) {
		try {
			// Canonical paths resolve "..", "." and symbolic links before comparing, so
			// "a/../../x" is judged by where it really points.
			String dirPath = dir.getCanonicalPath();
			// The trailing separator stops a shared-prefix sibling from passing: "/base/bob/" does
			// not prefix "/base/bobby/x". It also means a directory never counts as within itself.
			if (!dirPath.endsWith(File.separator)) {
				dirPath = dirPath + File.separator;
			}
			return file.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			// A path that cannot be canonicalized is treated as outside.
			return false;
		}
	}

	/**
	 * Get the {@link PolicyData} object matching the specified file name and
	 * user.
	 * 
	 * @param user
	 * @param fileName
	 * @return PolicyData object or <code>null</code> if none exists.
	 */
	@Transactional(readOnly = true)
	public PolicyData getPolicyData(String user, String fileName) {
		PolicyData pd = null;
		// With no DAO injected, this returns null rather than failing.
		if (dao != null) {
			pd = dao.findByFileNameAndUserName(fileName, user);
		}

		return pd;
	}

	/**
	 * Attempt to retrieve a {@link PolicyData} instance by its unique id.
	 * 
	 * @param id
	 *            The id of the policy.
	 * @return The PolicyData instance, or <code>null</code> if one could not
	 *         be retrieved.
	 */
	@Transactional(readOnly = true)
	public PolicyData getPolicy(Long id) {
		PolicyData pd = null;
		// A null id gives null without touching the DAO.
		if (id != null) {
			pd = dao.readByPrimaryKey(id);
		}

		return pd;
	}

	/**
	 * Get all of the policies in the database for a user.
	 * <p>
	 * Note: If no DAO is available, the returned <code>List</code> is
	 * <code>null</code>.
	 * </p>
	 * 
	 * @return A list of all policies of the user.
	 */
	@Transactional(readOnly = true)
	public List<PolicyData> getAllPolicies(String user) {
		List<PolicyData> datas = null;
		if (dao != null) {
			datas = dao.findByUserName(user);
		}

		return datas;
	}

	/**
	 * Save the policy with the given content to a data file.
	 * 
	 * <p>
	 * No existing database records are referenced in this method.
	 * </p>
	 * <p>
	 * The policy should already have been determined to be valid prior to this
	 * method's invocation.
	 * </p>
	 * 
	 * @param policyStream
	 * @param user
	 * @param fileName
	 * @return <code>true</code> if the policy file could be saved to the
	 *         file system.
	 */
	public boolean savePolicyContents(InputStream policyStream, String user,
			String fileName) {

		boolean isSaved = false;
		// Null names and user names resolving outside the base dir are rejected before any
		// directory is created.
		if (user == null || fileName == null || !isUserDirWithinBaseDir(user)) {
			return isSaved;
		}
		/*
		 * <base dir>/<username>/policies
		 */
		File policiesDir = getUserPoliciesDir(user);

		if (policiesDir != null && policiesDir.exists()) {
			logger.debug(I18nHelper
					.str("saving.policy.file.with.name"), fileName);
			FileOutputStream fos = null;
			try {
				File destFile = new File(policiesDir, fileName);
				// Containment is checked again for the file name, so a name like "../x" cannot
				// write outside this user's policies directory.
				if (!isWithin(policiesDir, destFile)) {
					return isSaved;
				}

				// Overwrites any existing file of the same name. The caller owns policyStream, and
				// it is not closed here.
				fos = new FileOutputStream(destFile);
				IOUtils.copy(policyStream, fos);

				logger.debug(I18nHelper.str("wrote.policy.contents.to.file"),
						destFile.getAbsolutePath());

				// Set only after the whole stream has been copied without an IOException.
				isSaved = true;

			} catch (IOException e) {
				logger.error(I18nHelper
						.str("error.occurred.when.saving.policy.file"), e);
			} finally {
				IOUtils.closeQuietly(fos);
			}
		}

		return isSaved;
	}

	/**
	 * Create a new database record for the specified policy and user. The
	 * contents will be stored to the data file
	 * <p>
	 * The provided policy file is copied into the backing on-disk data file.
	 * </p>
	 * 
	 * @param policyFile
	 * @param user
	 * @return A {@link PolicyData} object.
	 * @throws FileNotFoundException
	 *             if the input policy file does not exist.
	 */
	@Transactional
	public PolicyData createPolicyData(File policyFile, String user,
			String fileName) throws FileNotFoundException {

		PolicyData data = null;
		// A null or missing file throws FileNotFoundException instead of returning null.
		if (policyFile != null && policyFile.exists()) {

			data = new PolicyData();
			data.setUserName(user);
			data.setFileName(fileName);
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(policyFile);

				// Copy the policy to the data directory. If the copy fails, the unsaved
				// record is returned without an id and no DB entry is made.
				if (!savePolicyContents(fis, user, fileName)) {
					logger.error(I18nHelper
							.str("error.occurred.when.saving.policy.file"), fileName);
					return data;
				}

				logger.debug(I18nHelper
						.str("saving.policy.data.for.file.and.user"),
						policyFile.getName(), user);

				// Save the DB entry
				data = savePolicyData(data);

				logger.debug(I18nHelper
						.str("saved.policy.data.0", data));

			} catch (FileNotFoundException e) {
				// If opening fails after the existence check, the unsaved record built above is
				// returned without an id.
				logger.error(I18nHelper
						.str("error.opening.an.input.stream.to.file"),
						policyFile.getPath(), e);
			} finally {
				IOUtils.closeQuietly(fis);
			}

		} else {
			throw new FileNotFoundException(MessageFormat.format(
					I18nHelper
					.str("policy.file.0.does.not.exist"),
					(policyFile != null ? policyFile.getPath() : "''")));
		}

		return data;
	}

	/**
	 * Save the PolicyData object.
	 * 
	 * @param data
	 * @return the saved object
	 */
	@Transactional
	public PolicyData savePolicyData(PolicyData data) {

		// With no DAO or null data, the argument is returned unchanged.
		if (dao != null && data != null) {
			if (data.getId() != null) {
				dao.readByPrimaryKey(data.getId());
			}
			data = dao.saveAndFlush(data);

		}

		return data;
	}

	/**
	 * Delete the policy file with the given name in a specified user's policy
	 * folder.
	 * <p>
	 * This method will try to delete a policy file with the provided name if it
	 * exists, whether or not it is registered in the DB. This is in case
	 * non-registered policies were added someone accidentally.
	 * </p>
	 * 
	 * @param user
	 * @param fileName
	 */
	@Transactional
	public void deletePolicyFile(String user, String fileName) {

		// If a policy file exists on the drive, delete it
		if (StringUtils.isNotEmpty(user) && StringUtils.isNotEmpty(fileName)) {
			// getPolicyFile applies the same containment checks, so a name escaping the user's
			// policies dir is never deleted.
			File policyFile = getPolicyFile(user, fileName);
			boolean isDel = false;
			if (policyFile != null && policyFile.exists()) {
				// Only the file is removed. Any DB record for it stays; see deletePolicy.
				isDel = policyFile.delete();
				String filePath = policyFile.getPath();
				if (!isDel) {
					logger.warn(I18nHelper
							.str("could.not.delete.policy.file"), filePath);
				} else {
					logger.info(I18nHelper
							.str("deleted.policy.file"), filePath);
				}
			}
		}
	}

	/**
	 * Delete the database record corresponding to the provided PolicyData
	 * object.
	 * 
	 * @param data
	 */
	@Transactional
	public void deletePolicy(PolicyData data) {
		// Delete the DB entry
		if (data != null && dao != null) {
			Long id = data.getId();
			if (id != null) {
				logger.debug(I18nHelper
						.str("deleting.policy.with.id"), id);
				// The DAO is given the instance it loads by id, not the caller's object.
				data = dao.readByPrimaryKey(id);
				dao.delete(data);
			}
		}
	}

	/**
	 * Get the effective policy for a particular scenario and port.
	 * <p>
	 * This method may not use the policy setup information in the specified
	 * scenario, but the returned effective policy is the policy that would be
	 * used by the provided policy setup if it were executed in the given
	 * scenario and port.
	 * </p>
	 * <p>
	 * There is no guarantee that the returned object will represent a valid
	 * effective policy; <code>null</code> may be returned.
	 * </p>
	 * 
	 * @param scenario
	 * @param portName
	 * @return {@link org.apache.neethi.Policy Policy} representing the combined
	 *         effective policy for the given scenario and port.
	 */
	public Policy getEffectiveRequestPolicy(SoapScenario scenario,
			QName portName) {
		Policy policy = null;

		// A null scenario, project or service throws here rather than returning null.
		ServiceInfo sInfo = getServiceInfo(scenario);
		if (sInfo != null) {
			PolicyEngine policyEngine = getPolicyEngine();
			String opName = scenario.getOperationName();
			String binName = scenario.getBindingName();
			// QName.valueOf parses the "{namespace}local" form, so stored binding and operation
			// names must use it. A plain name gets an empty namespace.
			BindingOperationInfo binOpInfo = getBindingOpInfo(sInfo,
					QName.valueOf(binName), QName.valueOf(opName));
			if (binOpInfo != null) {
				EndpointInfo epInfo = getEndpointInfo(sInfo, portName);
				if (epInfo != null) {
					logger.debug(I18nHelper
							.str("getting.the.effective.computed.policy.for.port"),
							epInfo.getName());
					policy = getPolicy(policyEngine, epInfo, binOpInfo);
				} else {
					logger.warn(I18nHelper
							.str("could.not.get.endpointinfo.with.name"),
							portName);
				}
			} else {
				logger.warn(I18nHelper
						.str("could.not.get.bindingoperationinfo.with.name"),
						opName);
			}
		} else {
			logger.warn(I18nHelper
					.str("could.not.get.serviceinfo.with.name"),
					scenario.getServiceName());
		}

		return policy;
	}

	/**
	 * @return The CXF PolicyEngine implementation that will be used to get the
	 *         effective policy.
	 */
	protected PolicyEngineImpl getPolicyEngine() {
		return ConfigUtil.get().getBean(PolicyEngineImpl.class);
	}

	/**
	 * @param policyEngine
	 * @param epInfo
	 * @param binOpInfo
	 * @return The neethi Policy object of the effective client request policy
	 *         for the given endpoint and binding operation.
	 */
	protected Policy getPolicy(PolicyEngine policyEngine, EndpointInfo epInfo,
			BindingOperationInfo binOpInfo) {
		EffectivePolicy epPolicy = policyEngine
				.getEffectiveClientRequestPolicy(epInfo, binOpInfo, null);
		return epPolicy.getPolicy();
	}

	/**
	 * @param scenario
	 * @return The transient runtime ServiceInfo instance whose name matches
	 *         the scenario's service name.
	 */
	protected ServiceInfo getServiceInfo(SoapScenario scenario) {
		ServiceInfo sInfo = null;
		Service service = scenario.getProject().getService();
		List<ServiceInfo> infos = service.getServiceInfos();
		if (infos != null && !infos.isEmpty()) {
			for (ServiceInfo info : infos) {
				// Compared against the QName string form "{namespace}local", so the scenario's
				// service name must be stored that way.
				if (info.getName().toString().equals(scenario.getServiceName())) {
					sInfo = info;
					break;
				}
			}
		}

		return sInfo;
	}

	/**
	 * @param sInfo
	 * @param portName
	 * @return The endpointinfo matching the provided port name.
	 */
	protected EndpointInfo getEndpointInfo(ServiceInfo sInfo, QName portName) {
		EndpointInfo epInfo = null;
		if (sInfo != null) {
			Collection<EndpointInfo> names = sInfo.getEndpoints();
			for (EndpointInfo ep : names) {
				// QName equality compares namespace URI and local part, not prefix. A null
				// portName never matches.
				if (ep.getName().equals(portName)) {
					epInfo = ep;
					break;
				}
			}
		}
		return epInfo;
	}

	/**
	 * @param sInfo
	 * @param binInfo
	 * @param binOpName
	 * @return The binding operation matching the provided binding and operation
	 *         name.
	 */
	protected BindingOperationInfo getBindingOpInfo(ServiceInfo sInfo,
			QName binInfo, QName binOpName) {
		BindingOperationInfo binOpInfo = null;
		if (sInfo != null) {
			BindingInfo binding = sInfo.getBinding(binInfo);
			if (binding != null) {
				// Stays null when the binding is not found.
				binOpInfo = binding.getOperation(binOpName);
			}
		}

		return binOpInfo;
	}
}
