package com.norvoria.sara.xml;

import com.norvoria.sara.ae.errorhandling.ErrorCodesProvider;
import com.norvoria.sara.ae.errorhandling.XmlParsingException;
import com.norvoria.sara.ae.errorhandling.XmlParsingExceptionFactory;

import java.io.File;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Base class for xml parsing
 *
 */
public abstract class BaseXMLParser<T> {
	/**
	 * Exactly one error mode is set, either a provider with a code or a plain message. The parse
	 * methods test the provider to choose which one applies.
	 */
	private final ErrorCodesProvider errorCodeProvider;
	private final Integer errorCode;
	private final String exceptionMessage;

	public BaseXMLParser(ErrorCodesProvider errorCodeProvider, int errorCode) {
		this.errorCodeProvider = errorCodeProvider;
		this.errorCode = errorCode;
		this.exceptionMessage = null;
	}

	public BaseXMLParser(String exceptionMessage) {
		this.errorCodeProvider = null;
		this.errorCode = null;
		this.exceptionMessage = exceptionMessage;
	}

	/**
	 * Creates a document builder factory that does not resolve external
	 * entities or external DTDs.
	 */
	private static DocumentBuilderFactory newDocumentBuilderFactory() throws ParserConfigurationException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Each setFeature throws ParserConfigurationException if the installed parser lacks that
		// feature. The parse methods then wrap it like any other parse error.
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return dbf;
	}

	/**
	 * Generic parse from file.
	 *
	 * @return parsed specific item
	 */
	public T parse(File file) throws XmlParsingException {
		try {
			DocumentBuilderFactory dbf = newDocumentBuilderFactory();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.parse(file);
			return parse(dom);
		} catch (Exception e) {
			// Everything thrown in the try block is wrapped in XmlParsingException, including
			// failures from the subclass's parse(Document).
			if (errorCodeProvider != null) {
				throw XmlParsingExceptionFactory.get(errorCodeProvider, errorCode, e);
			}
			throw new XmlParsingException(exceptionMessage, e);
		}
	}

	/**
	 * Generic parse from string.
	 *
	 * @return parsed specific item
	 */
	public T parse(String content) throws XmlParsingException {
		try {
			DocumentBuilderFactory dbf = newDocumentBuilderFactory();
			DocumentBuilder db = dbf.newDocumentBuilder();
			// The text is read as characters, so the platform charset and any declared encoding do not
			// change it.
			Document dom = db.parse(new InputSource(new StringReader(content)));
			return parse(dom);
		} catch (Exception e) {
			if (errorCodeProvider != null) {
				throw XmlParsingExceptionFactory.get(errorCodeProvider, errorCode, e);
			}
			throw new XmlParsingException(exceptionMessage, e);
		}
	}

	/**
	 * Generic parse from uri.
	 *
	 * @return parsed specific item
	 */
	public T parse(URL uri) throws XmlParsingException {
		try {
			DocumentBuilderFactory dbf = newDocumentBuilderFactory();
			DocumentBuilder db = dbf.newDocumentBuilder();
			// The URL is handed over as a system id string, so the parser opens the location
			// itself.
			Document dom = db.parse(uri.toString());
			return parse(dom);
		} catch (Exception e) {
			if (errorCodeProvider != null) {
				throw XmlParsingExceptionFactory.get(errorCodeProvider, errorCode, e);
			}
			throw new XmlParsingException(exceptionMessage, e);
		}
	}

	/**
	 * Generic parse from Document.
	 *
	 * @return parsed specific item
	 */
	public abstract T parse(Document document) throws Exception;
}
