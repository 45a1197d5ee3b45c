package com.branevel.examine.domain.tests.assertions;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.tests.TestAssertion;
import com.branevel.examine.domain.utils.MessageUtils;
import com.branevel.examine.domain.utils.xml.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.persistence.Entity;
import javax.xml.soap.SOAPMessage;

import net.sf.saxon.Query;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.cxf.message.Message;
import org.dom4j.Document;
import org.dom4j.io.OutputFormat;

/**
 * Assertion based on the result of executing an xquery against the message contents.
 * 
 * <p>Currently uses the Saxon XQuery implementation for processing the query.</p>
 * 
 * <p>The execution logic is as follows:</p>
 * 
 * <ul>
 * <li>xquery is saved to a temp file</li>
 * <li>message contents are saved to a temp file</li>
 * <li>execute the saxon query processor with the xquery and message contents files passed as arguments</li>
 * <li>the output is saved to a temp file</li>
 * <li>if the output is not empty, it is compared against the expected output</li>
 * <li>everything whitespace removed and compared ignoring case</li>
 * </ul>
 * 
 *
 */
@Entity
public class AssertXQueryResult extends TestAssertion {

	/** String representation of the xquery. */
	private String xquery;

	/** String expected output from query. */
	private String expectedResultString;

	/** Gets xquery. */
	public String getXquery() {
		return xquery;
	}

	/** Sets xquery. */
	public void setXquery(String xquery) {
		this.xquery = xquery;
	}

	/** Gets expected result of query. */
	public String getExpectedResult() {
		return expectedResultString;
	}

	/** Sets expected result of query. */
	public void setExpectedResult(String result) {
		this.expectedResultString = result;
	}

	/** 
	 * Performs evaluation of the xquery expression defined for the assertion.
	 * 
	 */
	@Override
	public boolean evaluate(Message msg) {
		boolean result = false;			
		File queryFile = null;
		File msgContentsFile = null;
		try {
			// get the xquery as a tmp file
			queryFile = getXQueryAsTmpFile();
			
			// write the message contents as a tmp file
			msgContentsFile = getMessageContentsAsTmpFile(msg);
			
			// execute saxon on the two files
			String output = getXQueryRunOutput(queryFile, msgContentsFile);
			
			// now compare the outputs
			if (StringUtils.isNotEmpty(output)) {
				// This is reached only with non-empty output; otherwise the assertion fails
				// without a fail cause.
				log.trace(I18nHelper.str("comparing.xquery.output.with.expected.output"), 
						output, result);
				// remove all whitespace from the expected result and the output string
				String noWhiteSpaceResult = StringUtils.deleteWhitespace(expectedResultString);
				String noWhiteSpaceOut = StringUtils.deleteWhitespace(output);
				log.trace(I18nHelper.str("comparing.white.space.removed.xquery.output.with.expected.result"), 
						noWhiteSpaceOut, noWhiteSpaceResult);
				// Whitespace is removed and case ignored, so expected "<a> 1 </a>" equals output
				// "<A>1</A>". An unset expected result makes deleteWhitespace return null, and the
				// resulting throw is caught below.
				result = noWhiteSpaceResult.equalsIgnoreCase(noWhiteSpaceOut);
				log.trace(I18nHelper.str("result.of.comparison.is"), result);
			}
			
		} catch (Exception e) {
			// Any failure, whether in file writing, the Saxon run or the comparison, is logged and
			// kept as the fail cause.
			log.error(I18nHelper.str("error.occurred.when.evaluating.xquery.expression.against.message.contents"), e);
			super.setFailCause(e.getMessage());
		} finally {
			FileUtils.deleteQuietly(queryFile);
			FileUtils.deleteQuietly(msgContentsFile);
		}
		return result;
	}

	/** Gets output from the xquery processor run. */
	private String getXQueryRunOutput(File queryFile, File msgContentsFile) throws Exception {
		String output = "";
		// The millisecond prefix plus the random part from createTempFile keeps concurrent runs
		// apart.
		File outFile = File.createTempFile("xqout_" + System.currentTimeMillis(), ".txt");
		try {
			if (outFile.exists()) {
				// On the Saxon command line, -s: gives the source document and -o: the output file,
				// followed by the query file; -quit:off makes a bad query throw instead of exiting the JVM.
				String[] saxonArgs = {"-quit:off", "-s:" + msgContentsFile.getAbsolutePath(), 
						"-o:" + outFile.getAbsolutePath(), queryFile.getAbsolutePath()};
				log.debug(I18nHelper.str("running.saxon.xquery.processor.using.query.file.against.data.file"), 
						queryFile.getAbsolutePath(), msgContentsFile.getAbsolutePath());
				// This runs Saxon in this JVM through its command-line entry point.
				Query.main(saxonArgs);
				// The output must parse as XML; if no document results, the empty string is returned.
				Document doc = XmlUtils.getDom4JDocFromFile(outFile);
				if (doc != null) {
					OutputFormat fmt = new OutputFormat();
					// There is no XML declaration and no indenting, so only the result content is
					// compared.
					fmt.setSuppressDeclaration(true);
					fmt.setIndent(false);
					output = XmlUtils.convertDom4JDocToString(doc, fmt);
					log.trace(I18nHelper.str("output.of.converting.saxon.xquery.processor.results.dom4j.doc.string"), output);
				}
			}
		} finally {
			FileUtils.deleteQuietly(outFile);
		}
		return output;
	}

	/** Writes message contents as a tmp file. */
	private File getMessageContentsAsTmpFile(Message msg) throws IOException {
		File tmpMsgFile = File.createTempFile("msg_" + System.currentTimeMillis(), ".xml");
		if (tmpMsgFile.exists()) {
			// Empty message contents leave the temp file empty, and the query then runs against an
			// empty source.
			// A SOAP response was already read from the stream into its SOAPMessage.
			SOAPMessage soapMsg = msg.getContent(SOAPMessage.class);
			String contents = soapMsg != null ? XmlUtils.getDocumentAsString(soapMsg.getSOAPPart())
					: MessageUtils.getMessageInputStreamContents(msg);
			if (StringUtils.isNotEmpty(contents)) {
				// since the input stream can only be read once, then put it back with the contents of the input stream put
				// into the byte array
				msg.setContent(InputStream.class, new ByteArrayInputStream(contents.getBytes()));
				log.trace(I18nHelper.str("writing.msg.contents.to.file"), contents, tmpMsgFile.getAbsolutePath());
				FileUtils.writeStringToFile(tmpMsgFile, contents, "UTF-8");
			}
		}
		return tmpMsgFile;
	}

	/** Writes xquery string to a tmp file. */
	private File getXQueryAsTmpFile() throws IOException {
		File tmpFile = File.createTempFile("xq_" + System.currentTimeMillis(), ".xml");
		if (tmpFile.exists()) {
			log.trace(I18nHelper.str("writing.xquery.to.tmp.file"), xquery, tmpFile.getAbsolutePath());
			// The query is written as UTF-8, the same encoding as the message file.
			FileUtils.writeStringToFile(tmpFile, xquery, "UTF-8");
		}
		return tmpFile;
	}
}
