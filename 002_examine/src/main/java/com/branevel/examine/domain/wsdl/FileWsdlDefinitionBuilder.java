/*
 * Loads a WSDL Definition from a local file path by opening a FileInputStream and handing it to
 * the inherited reader. A missing file, a stream that cannot be opened, or a parse error each ends
 * in a RuntimeException, and a null or empty path returns null.
 */
package com.branevel.examine.domain.wsdl;

import com.branevel.examine.domain.i18n.I18nHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.xml.sax.InputSource;

/**
 * 
 * <p>A class that builds WSDLDefinitions from files using an input stream.
 *
 */
public class FileWsdlDefinitionBuilder extends AbstractWsdlDefinitionBuilder {

    @Override
    public Definition getDefinition(String uri) {
	Definition defn = null;
	if(StringUtils.isNotEmpty(uri)) {
	    // the uri is treated as a plain file system path
            File file = new File(uri);
            if(!file.exists()) {
        	throw new RuntimeException("Cannot build WSDL Definition because file "+uri+" does not exist!");
            }
            FileInputStream inputStream = null;
	    try {
		inputStream = new FileInputStream(file);
		// The absolute path is passed as the base URI, so the reader can resolve relative imports
		// against the file's location.
		defn = getDefinition(new InputSource(inputStream), file.getAbsolutePath());
	    } catch (FileNotFoundException e) {
		String msg = I18nHelper.str("error.getting.input.stream.for.file.0",file.getAbsolutePath());
		logger.error(msg,e);
		throw new RuntimeException(msg, e);
	    } catch (WSDLException e) {
		String msg = I18nHelper.str("error.parsing.uri.0", uri);
		logger.error(msg,e);
		throw new RuntimeException(msg, e);
	    }finally {
		// This runs on every path, including after an exception. closeQuietly also accepts the
		// null left behind when the stream was never opened.
		IOUtils.closeQuietly(inputStream);
	    }
	}
	return defn;
    }
}
