package org.vellanix.helper;

import java.io.File;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Reads and writes XML documents.
 */
public class Helper {

	/**
	 * Parses an XML file.
	 * 
	 * @param file
	 *            the XML file
	 * @return the parsed document
	 */
	public static Document parseXml(File file) throws Exception {
		// Default factory: not namespace aware and not validating.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
	}

	/**
	 * Writes a document as XML text.
	 * 
	 * @param document
	 *            the document
	 * @return its XML
	 */
	public static String output(Document document) throws Exception {
		StringWriter writer = new StringWriter();
		// Identity transform: writes the DOM as it is, without indentation.
		TransformerFactory.newInstance().newTransformer()
				.transform(new DOMSource(document), new StreamResult(writer));
		return writer.toString();
	}
}
