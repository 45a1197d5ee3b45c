package com.branevel.examine.ui.tools.xslt;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.tools.xslt.XslTransformer;
import com.branevel.examine.domain.tools.xslt.XsltInfo;
import com.branevel.examine.domain.tools.xslt.XsltInfoService;
import com.branevel.examine.ui.utils.dialogs.ErrorDialog;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Transforms an XML with XSL and saves the XSLT to a file.
 */
public class XslController {

  private XslTransformer transformer;
  private XsltInfoService xsltInfoSvc;
  public static final Logger log = LoggerFactory.getLogger(XslController.class);

  public XslController() {
    this.transformer = new XslTransformer();
    // The service is looked up once per controller from the configured bean container.
    this.xsltInfoSvc = ConfigUtil.get().getBean(XsltInfoService.class);
  }

  /**
   * Transforms the input XML with the given XSLT.
   */
  public String doTransform(String xml, String xsl, Map<String, String> params) {
    String result = null;
    // Save parameters to the transformer.
    Map<String, String> xslParams = this.transformer.getParameters();
    // Cleared first so parameters from an earlier call do not carry over, also when none are given.
    xslParams.clear();
    if ((params != null) && !params.isEmpty()) {
      xslParams.putAll(params);
    }
    try {
      result = this.transformer.transform(xml, xsl, false);
    } catch (TransformerException e) {
      ErrorDialog dlg = new ErrorDialog(I18nHelper.str("transform.error"));
      dlg.setMessage(I18nHelper.str("error.occurred.during.xsl.transformation"));
      dlg.setDetails(e.getMessage());
      ExamineApp.get().getMainWindow().addWindow(dlg);
    }
    return result;
  }

  /**
   * Saves the contents of an XSLT (and its parameters) to the associated file.
   */
  public XsltInfo saveXslt(XsltInfo xsltInfo, String name, String xslContents, Map<String, String> params) throws IOException {
    // The file name comes from the XSLT name, so files with the same name overwrite each other.
    File xslFile = getXslFileForName(name);
    // Only a record without an id gets a file path here. A saved record keeps its stored path.
    if (xsltInfo.getId() == null) {
      // NB: XsltId - not yet known (new instance).
      log.debug(I18nHelper.str("setting.new.xsltinfo.instance.xslt.file.path.to"), xslFile.getAbsolutePath());
      xsltInfo.setXsltFilePath(xslFile.getAbsolutePath());
    }
    // Update parameters.
    Map<String, String> parameters = xsltInfo.getParameters();
    // Parameters are replaced, not merged. params must be non-null.
    parameters.clear();
    parameters.putAll(params);
    // Save XSLT info instance.
    xsltInfo = this.xsltInfoSvc.saveXsltInfo(xsltInfo);

    // Save the XSLT to the file.
    log.debug(I18nHelper.str("saving.xsl.contents.to.file"), xslFile.getAbsolutePath());
    // The two-argument form uses the platform default encoding.
    FileUtils.writeStringToFile(xslFile, xslContents);
    return xsltInfo;
  }

  /**
   * Maps a name into the user's "xslt" directory. For example, "../other/a.xsl" becomes "<user
   * dir>/xslt/a.xsl".
   */
  private File getXslFileForName(String name) {
    File currentUserDir = ExamineApp.get().getCurrentUserDir();
    File xsltDir = new File(currentUserDir, "xslt");
    if (!xsltDir.exists()) {
      // mkdir creates only this last level. Failure is only logged, and a later write then fails
      // with IOException.
      boolean isCreated = xsltDir.mkdir();
      String user = ExamineApp.currentUser();
      if (!isCreated) {
        log.warn(I18nHelper.str("could.not.create.xslt.directory.for.user"), xsltDir.getPath(), user);
      } else {
        log.info(I18nHelper.str("created.xslt.directory.for.user"), xsltDir.getPath(), user);
      }
    }
    // Keep only the file name part so the file stays inside the user's XSLT directory.
    return new File(xsltDir, FilenameUtils.getName(name));
  }

  protected String getUser() {
    return ExamineApp.currentUser();
  }
}
