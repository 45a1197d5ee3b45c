package com.branevel.examine.domain.lic;

import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.lifecycle.ILifecycleListener;
import com.branevel.examine.domain.lifecycle.LifecycleEvent;
import com.branevel.examine.domain.lifecycle.LifecycleEventType;
import com.branevel.examine.license.DateValidator;
import com.branevel.examine.license.EvalLicenseGenerator;
import com.branevel.examine.license.ILicenseValidator;
import com.branevel.examine.license.LicenseInfo;
import com.branevel.examine.license.LicenseKeyValidator;
import com.branevel.examine.license.LicenseUtil;
import com.branevel.examine.license.RestrictedModeTimer;
import com.verhas.licensor.License;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.bouncycastle.util.encoders.Base64;
import org.jasypt.util.digest.Digester;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The LicenseManager is a Singleton obtained via {@link #get()}. It is notified of application
 * life cycle events.
 * <br/><br/>
 * Upon a
 * {@link com.branevel.examine.domain.lifecycle.LifecycleEventType#STARTUP_EVENT}
 * the LicenseManager will initialize the License information.<br/>
 */
public class LicenseManager implements ILifecycleListener
{
    public final static String LIC_DIR = "/WEB-INF/license";

    public final static String LIC_FILE_PATH = "license.lic";
    
	public final static String PUB_KEY_RING_FILE_PATH = "pubring.gpg";

    private LicenseInfo licInfo;

	private String licenseFileName = LIC_FILE_PATH; //default name of the license file

	private String pubKeyRingFileName = PUB_KEY_RING_FILE_PATH; //default name of the pubring.gpg

	private Set<ILicenseValidator> licenseValidators;
	byte[] digest = {};
    private long licenseKeyId = 6073347355623692362L;

    public final static Logger logger = LoggerFactory.getLogger(LicenseManager.class);
    private RestrictedModeTimer timer;

    /**
	 * By default, this is <em>false</em>. It is set to <em>true</em> once the startup event has been handled.
	 */
	private static boolean isInitialized = false;

    /**
	 * By default, this is <em>false</em>. It gets set to <em>true</em> if initializing or validating the license
	 * fails at startup. It is reset once a valid license is supplied via {@link #updateLicense(String)}.
	 */
	private static boolean isRestrictedMode = false;
	
	private static final LicenseManager instance = new LicenseManager();

    @Autowired
    private AppInfoService appInfoService;

	// Hide ctor
	protected LicenseManager()
	{
	}

	private void initValidators()
	{
		licenseValidators.add(new DateValidator());
		licenseValidators.add(new LicenseKeyValidator(licenseKeyId));
	}

	/**
	 * Singleton retrieval method. Use this to get hold of the one-and-only LicenseManager.
	 *
	 * @return Singleton instance.
	 */
	public static LicenseManager get()
	{
		return (instance);
	}

	/**
	 * @return <em>true</em> if and only if the LicenseManager has been initialized.
	 */
	public static boolean isInitialized()
	{
		return isInitialized;
	}

    public static boolean isRestrictedMode()
    {
        return isRestrictedMode;
    }

	/**
	 * This returns tha actual cached license information loaded from the license file.
	 *
	 * @return <code>LicenseInfo</code> containing the currently loaded license data.
	 */
	public LicenseInfo getLicenseInfo()
	{
		return licInfo;
	}

	/**
	 * Retrieves the encoded(in ASCII), Base64 form of the license from the license file. Note, that this is different
	 * from the encoded value in the <code>LicenseInfo</code> object that is accessed via {@link #getLicenseInfo()}.
	 *
	 * @return The Base64 ASCII form of the license from the license file.
	 */
	public String getEncodedLicense()
	{
		String encLic = null;
		try{
            File licFile = getLicenseFile();
            if (licFile != null && licFile.exists())
            {
                encLic = FileUtils.readFileToString(licFile);
            }
		}catch(Exception e){
			logger.warn(I18nHelper.str("error.reading.license.file"), e.getMessage());
		}
		return encLic;
	}

	/**
	 * Processes a given lifecycle event. This receives the STARTUP_EVENT lifecycle event which tells
	 * LicenseManager to load the current licensing and then validate it against all of
	 * the <code>ILicenseValidator</code>s in the manager's registry.
	 *
	 * @param event <code>LifecycleEvent</code> containing the lifecycle information.
	 */
	@Override
	public void handleEvent(LifecycleEvent event)
	{
		if (event.getEventType() == LifecycleEventType.STARTUP_EVENT)
		{
            try
            {
                initLicense();
                verifyLicenseConstraints();
            }
			catch (Exception e)
            {
				logger.error(I18nHelper.str("error.initializing.license"), e.getMessage());
                logger.warn(I18nHelper.str("starting.application.in.restricted.mode.time.limited.run"));
                isRestrictedMode = true;
                initRestrictedModeRun();
            }
			isInitialized = true;
		}
	}

	private void verifyLicenseConstraints() throws Exception
    {
        if (licInfo == null)
            throw new RuntimeException("Could not load initialized License Information!");

        if (licenseValidators == null)
        {
            licenseValidators = new HashSet<ILicenseValidator>();
            initValidators();
        }
        
        for(ILicenseValidator validator : licenseValidators){
			validator.validate(licInfo);
        }
    }

    /**
     * Starts the timer that limits the run time in restricted mode.
     */
    private void initRestrictedModeRun()
    {
        timer = new RestrictedModeTimer();
        timer.init();
    }

	private void initLicense() throws Exception
	{
		File licFile = getLicenseFile();
		if (licFile == null || !licFile.exists())   //create a temporary eval license
		{
            logger.debug(I18nHelper.str("bootstrap.license"));
			bootstrapLicense();
		}

        File pubKeyRingFile = getPubKeyRingFile();
        if (pubKeyRingFile == null)
            throw new FileNotFoundException(MessageFormat.format(I18nHelper.str("public.key.ring.file.0.could.not.be.located.license.info.not.initialized1"), pubKeyRingFileName));

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		InputStream is = new FileInputStream(pubKeyRingFile);
		License license;
		try
		{
			String encLicStr = FileUtils.readFileToString(licFile);
			license = LicenseUtil.decode(is, encLicStr, digest, baos);
		}
		finally
		{
			IOUtils.closeQuietly(is);
		}
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        licInfo = new LicenseInfo(bais);
        if (license != null)
            licInfo.setLicenseKeyId(license.getDecodeKeyId());
		logger.info(I18nHelper.str("successfully.loaded.license.file"), licenseFileName);
	}

	/**
	 * Creates an evaluation license if no application info has been stored yet.
	 *
	 * @return the generated evaluation license info
     * @throws Exception on error
	 */
	protected LicenseInfo bootstrapLicense() throws Exception {
        LicenseInfo licInfo = null;
        if (appInfoService == null) {
            throw new RuntimeException(I18nHelper.str("invalid.license.mgr.config"));
        }

        AppInfo appInfo = appInfoService.getAppInfo();
        if (appInfo == null) {
            licInfo = initEvalLicense();
            updateAppInfo(licInfo);
        } else {
            throw new RuntimeException(I18nHelper.str("lic.file.missing.restricted.mode"));
        }

        return licInfo;
	}

    /**
     * Generates an evaluation license and writes it to the license file.
     *
     * @return the generated license info
     * @throws Exception on error
     */
    private LicenseInfo initEvalLicense() throws Exception
    {
        EvalLicenseGenerator licGen = new EvalLicenseGenerator();
        licGen.setVersion(getApplicationVersion());
        licGen.setTargetFile(getLicenseFile());
        LicenseInfo licInfo = licGen.generateLicense();
        if (licInfo != null) {
            licGen.writeLicenseToTargetFile(licInfo.getEncodedLicense());
        }

        return licInfo;
    }

    /**
     * Replaces the stored application info with data from the given license.
     *
     * @param licInfo license info to store
     */
    private void updateAppInfo(LicenseInfo licInfo) {
        if (licInfo != null)
        {
            appInfoService.removeAppInfo();
            AppInfo appInfo = new AppInfo();
            appInfo.setVersion(licInfo.getVersion());
            appInfo.setStartDate(licInfo.getIssueDate());
            appInfo.setLicDigest(getBase64Sha1Digest(licInfo.getEncodedLicense()));
            appInfoService.save(appInfo);
            logger.debug(I18nHelper.str("saved.appinfo"), appInfo);
        }
    }

    /**
     * Returns the Base64 encoded of a SHA-1 digest of the encoded license.
     * @param encLic encoded license
     * @return the Base64 encoded form of the SHA-1 digest of the encLic
     */
    private String getBase64Sha1Digest(String encLic)
    {
        Digester digester = new Digester("SHA-1");
        byte[] digest = digester.digest(encLic.getBytes());
        return new String(Base64.encode(digest));
    }
    
    private String getApplicationVersion() throws IOException
    {
        Properties props = new Properties();
		props.load(getClass().getResourceAsStream("/misc/version.properties"));
        return props.getProperty("Version");
    }

	protected File getLicenseFile() throws Exception
	{
		String licDir = ConfigUtil.get().getAbsolutePath(LIC_DIR);
		File licDirFile = new File(licDir);

		return new File(licDirFile, licenseFileName);
	}

	protected File getPubKeyRingFile() throws Exception
	{
		String pubKeyRelPath = LIC_DIR + File.separator + pubKeyRingFileName;
		String pubKeyAbsPath = ConfigUtil.get().getAbsolutePath(pubKeyRelPath);
        File pubKeyRingFile = null;
        if (StringUtils.isNotEmpty(pubKeyAbsPath))
            pubKeyRingFile = new File(pubKeyAbsPath);
		return pubKeyRingFile;
	}

    /**
     * This will override the current license with the given {@code encLicense}. The encoded license
     * is checked against the public key, and if verification succeeds the license will be overwritten
     * into the target file and loaded into memory. Then, the validators are checked again for any
     * possible violations.
     *
     * @param encLicense the encoded license
     * @throws Exception on error
     */
    public void updateLicense(String encLicense) throws Exception
    {
        if (StringUtils.isEmpty(encLicense))
            throw new IllegalArgumentException(I18nHelper.str("empty.license"));

        File pubKeyRingFile = getPubKeyRingFile();
        if (pubKeyRingFile == null)
            throw new FileNotFoundException(MessageFormat.format(I18nHelper.str("public.key.ring.file.0.could.not.be.located.license.info.not.initialized"), pubKeyRingFileName));
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		FileInputStream fis = new FileInputStream(pubKeyRingFile);
        try
        {
		    License license = LicenseUtil.decode(fis, encLicense, digest, baos);
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            licInfo = new LicenseInfo(bais);
            licInfo.setEncodedLicense(encLicense);
            if (license != null)
                licInfo.setLicenseKeyId(license.getDecodeKeyId());
        }
        finally
        {
            IOUtils.closeQuietly(fis);
        }

        File licFile = getLicenseFile();
        if (licFile == null)
        {
            logger.debug(I18nHelper.str("license.file.does.not.exist.creating.it"));
            File licDir = ConfigUtil.get().getResourceAsFile(LIC_DIR);
            licFile = new File(licDir, licenseFileName);
        }

        verifyLicenseConstraints();
        
        if (baos.size() > 0)
        {
            logger.debug(I18nHelper.str("copied.given.encoded.license.to.file"), licFile.getPath());
            FileUtils.writeStringToFile(licFile, encLicense);
            logger.info(I18nHelper.str("successfully.updated.license.into.file"), licFile.getName());
            stopRestrictedModeTimer();
            updateAppInfo(licInfo);
        }
        else
        {
            String err = I18nHelper.str("decoded.license.file.has.zero.size");
            throw new RuntimeException(err);
        }
    }

    private void stopRestrictedModeTimer()
    {
        if (timer != null)
        {
            timer.stop();
            isRestrictedMode = false;
        }
    }


    protected void setDigest(byte[] digest)
	{
		this.digest = digest;
	}

	protected void setLicenseKeyId(long licenseKeyId)
	{
		this.licenseKeyId = licenseKeyId;
	}

    public void setAppInfoService(AppInfoService appInfoService) {
        this.appInfoService = appInfoService;
    }
}
