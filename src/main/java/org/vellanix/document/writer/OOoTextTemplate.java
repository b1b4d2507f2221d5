package org.vellanix.document.writer;

import java.io.File;

import org.vellanix.OOoException;
import org.vellanix.OOoFileFormat;
import org.vellanix.connection.OOoConnection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Fills a text template from an XML request and saves it. The request names the template file,
 * the output base name and formats, and holds the user fields, tables and graphics to set:
 * 
 * <pre>
 * &lt;template file="example/letter.fodt" output="target/letter" formats="ODT WRITER_PDF"&gt;
 *   &lt;userfield name="recipient"&gt;Jane Doe&lt;/userfield&gt;
 *   &lt;table name="Items"&gt;&lt;row&gt;&lt;cell&gt;Pen&lt;/cell&gt;&lt;cell&gt;2&lt;/cell&gt;&lt;/row&gt;&lt;/table&gt;
 *   &lt;graphic bookmark="logo" file="example/logo.svg"/&gt;
 * &lt;/template&gt;
 * </pre>
 * 
 * Relative paths are taken from the working directory.
 */
public class OOoTextTemplate {

	/**
	 * Opens the request's template in the office on localhost port 2002, fills it, saves it in
	 * each of the request's formats and closes it and the connection.
	 * 
	 * @param request
	 *            the XML request
	 * @throws org.vellanix.OOoException
	 */
	public void createTextDocument(Document request) throws OOoException {
		Element template = request.getDocumentElement();
		// Formats are whitespace separated enum names, e.g. " ODT  WRITER_PDF" gives ODT and
		// WRITER_PDF. An empty attribute gives one empty name and fails as unknown.
		String[] formatNames = template.getAttribute("formats").trim().split("\\s+");
		OOoFileFormat[] formats = new OOoFileFormat[formatNames.length];
		// Formats are checked before connecting, so a bad request fails without touching the
		// office.
		for (int i = 0; i < formats.length; i++) {
			try {
				formats[i] = OOoFileFormat.valueOf(formatNames[i]);
			} catch (IllegalArgumentException e) {
				throw new OOoException("Unknown format " + formatNames[i], e);
			}
		}
		String templateUrl = new File(template.getAttribute("file")).getAbsoluteFile().toURI()
				.toASCIIString().replaceFirst("file:/", "file:///");

		OOoConnection connection = new OOoConnection();
		try {
			OOoTextDocument document = new OOoTextDocument(
					connection.loadDocument(templateUrl), connection);
			try {
				// getElementsByTagName searches all descendants, so user fields at any depth under
				// the root count.
				NodeList userFields = template.getElementsByTagName("userfield");
				String[] names = new String[userFields.getLength()];
				String[] contents = new String[names.length];
				for (int i = 0; i < names.length; i++) {
					Element userField = (Element) userFields.item(i);
					names[i] = userField.getAttribute("name");
					contents[i] = userField.getTextContent();
				}
				// All user fields are set in one call; names and contents pair by index.
				document.setUserField(names, contents);

				NodeList tables = template.getElementsByTagName("table");
				for (int t = 0; t < tables.getLength(); t++) {
					Element table = (Element) tables.item(t);
					// Rows and cells are also found at any depth within their table element; a row
					// may have any number of cells.
					NodeList rows = table.getElementsByTagName("row");
					String[][] values = new String[rows.getLength()][];
					for (int r = 0; r < values.length; r++) {
						NodeList cells = ((Element) rows.item(r)).getElementsByTagName("cell");
						values[r] = new String[cells.getLength()];
						for (int c = 0; c < values[r].length; c++) {
							values[r][c] = cells.item(c).getTextContent();
						}
					}
					document.setTable(table.getAttribute("name"), values);
				}

				NodeList graphics = template.getElementsByTagName("graphic");
				for (int g = 0; g < graphics.getLength(); g++) {
					// The graphic path is resolved against the working directory and passed
					// absolute.
					Element graphic = (Element) graphics.item(g);
					document.insertGraphicAtBookmark(graphic.getAttribute("bookmark"),
							new File(graphic.getAttribute("file")).getAbsolutePath());
				}

				// The output attribute is a base name; each format adds its own extension.
				document.save(template.getAttribute("output"), formats);
			} finally {
				document.close();
			}
		} finally {
			connection.close();
		}
	}
}
