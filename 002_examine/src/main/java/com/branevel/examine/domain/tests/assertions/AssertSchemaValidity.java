package com.branevel.examine.domain.tests.assertions;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.schemas.SchemaInfo;
import com.branevel.examine.domain.schemas.SchemaValidator;
import com.branevel.examine.domain.tests.TestAssertion;
import com.branevel.examine.domain.utils.MessageUtils;
import com.branevel.examine.domain.utils.xml.XmlUtils;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToMany;
import javax.persistence.Transient;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang.StringUtils;
import org.apache.cxf.message.Message;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Assertion on the validity of message contents against multiple schemas.
 * 
 */
@Entity
public class AssertSchemaValidity extends TestAssertion {

	/** Schemas configured: the user's uploaded schemas, which other assertions and run results share. */
	@ManyToMany (fetch = FetchType.EAGER)
	private Set<SchemaInfo> schemas = new HashSet<SchemaInfo>();
	
	/** Validator instance. */
	@Transient
	private SchemaValidator validator;

	/** 
	 * Performs validation of the message contents using the schema information.
	 * 
	 * <p>If the response contents is a valid soap response the body is extracted and validated, else the contents of the
	 * message input stream are validated.</p> 
	 */
	@Override
	public boolean evaluate(Message msg) {
		boolean result = false;
		String msgContents = null;
		try {
			// The validator is built on the first evaluation and then reused until a schema is
			// added.
			SchemaValidator sv = getValidator();
			SOAPMessage soapMsg = msg.getContent(SOAPMessage.class);
			if (soapMsg != null) {
				try {
					// extract the SOAP body as a string and do xsd validation on it
					SOAPBody soapBody = soapMsg.getSOAPBody();
					// SAAJ moves the body's child element into a new document; it is put back so
					// that later readers of that message still see it.
					Document document = soapBody.extractContentAsDocument();
					if (document != null) {
						msgContents = XmlUtils.getDocumentAsString(document);
						soapBody.addDocument(document);
					}
				} catch (Exception e) {
					// msgContents stays null here, so the assertion fails without a fail cause.
					log.error(I18nHelper.str("error.converting.soap.body.contents.into.string.form"), e);
				}
			}
			else { // no soap body so try to get the stream contents
				msgContents = MessageUtils.getMessageInputStreamContents(msg);
			}
			
			// Empty or missing content fails without a fail cause.
			if (StringUtils.isNotEmpty(msgContents)) {
				log.debug(I18nHelper.str("using.message.contents.for.schema.validation"), msgContents);
				StreamSource source = new StreamSource(new StringReader(msgContents));
				sv.validate(source);
				// This is reached only if validate threw nothing; any validation error goes to the
				// catch and becomes the fail cause.
				result = true;
			}
		} catch (Exception e) {
			log.error(I18nHelper.str("schema.validation.failed.with.error"), e.getMessage());
			super.setFailCause(e.getMessage());
		} 
		return result;
	}

	/** Gets a collection of schema entities. */
	public Set<SchemaInfo> getSchemas() {
		return schemas;
	}

	/** Adds a list of schema files. */
	public void addSchemas(Collection<SchemaInfo> schInfos) {
		if (schInfos != null && !schInfos.isEmpty()) {
			for (SchemaInfo schInfo : schInfos) {
				addSchema(schInfo);
			}
		}
	}

	/** Adds a single schema file. */
	public void addSchema(SchemaInfo schInfo) {
		// Null entries are skipped, and the set drops any entry equal to one it already holds.
		if (schInfo != null) {
			schemas.add(schInfo);
			validator = null;
		}
	}

	/** Gets the validator instance. */
	private SchemaValidator getValidator() throws SAXException {
		if (validator == null) {
			validator = new SchemaValidator();
			validator.setSchemas(getSchemaFilesAsSources());
		}
		return validator;
	}

	/** 
	 * Converts schema file paths as an array of source elements. 
	 * 
	 * <p>If the path does not point to an actual file on the filesystem it is discarded for validation.</p>
	 */
	private Source[] getSchemaFilesAsSources() {
		List<Source> sources = new ArrayList<Source>();
		if (schemas != null && !schemas.isEmpty()) {
			for (SchemaInfo info : schemas) {
				String filePath = info.getSchemaFilePath();
				File schFile = new File(filePath);
				// Missing files are skipped with a warning; if all are missing, the validator gets
				// an empty array.
				if (schFile.exists()) {
					log.trace(I18nHelper.str("adding.schema.file.for.validation"), filePath);
					StreamSource src = new StreamSource(schFile);
					// The system id lets relative imports and includes resolve against the schema
					// file's own location.
					src.setSystemId(filePath);
					sources.add(src);
				}
				else {
					log.warn(I18nHelper.str("schema.file.does.not.exist.not.added.for.validation"), filePath);
				}
			}
		}
		return sources.toArray(new Source[sources.size()]);
	}
}
