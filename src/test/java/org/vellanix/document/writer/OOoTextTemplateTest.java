/*
 * Runs OOoTextTemplate end to end on example/letter.xml, which opens and closes its own office
 * connection. The test then reopens the saved ODT through this class's shared connection to check
 * the filled fields and table. It also checks that a request naming a missing template fails with
 * OOoException.
 */
package org.vellanix.document.writer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.star.lang.XComponent;
import com.sun.star.text.XText;
import com.sun.star.text.XTextTable;
import com.sun.star.text.XTextTablesSupplier;
import com.sun.star.uno.UnoRuntime;

import java.io.File;

import org.junit.Test;
import org.vellanix.OOoException;
import org.vellanix.OfficeTestBase;
import org.vellanix.helper.Helper;
import org.w3c.dom.Document;

/**
 * Runs from the project's root, as the example request's paths are relative to it.
 */
public class OOoTextTemplateTest extends OfficeTestBase {

	@Test
	public void exampleLetterIsFilledAndSaved() throws Exception {
		// Old outputs are deleted first so that the checks below only see files written by this
		// run.
		new File("target/letter.odt").delete();
		new File("target/letter.pdf").delete();

		new OOoTextTemplate().createTextDocument(Helper.parseXml(new File("example/letter.xml")));

		assertTrue(new File("target/letter.pdf").length() > 0);
		// Reopening by file URI reads what was actually stored, since createTextDocument has
		// already closed the filled document.
		XComponent component = connection.loadDocument(
				new File("target/letter.odt").getAbsoluteFile().toURI().toString());
		OOoTextDocument letter = new OOoTextDocument(component, connection);
		assertEquals("Jane Doe", letter.getUserField("recipient"));
		XTextTable table = (XTextTable) UnoRuntime.queryInterface(XTextTable.class,
				((XTextTablesSupplier) UnoRuntime.queryInterface(XTextTablesSupplier.class, component))
						.getTextTables().getByName("Items"));
		// B2 is row 1, column 1 of the table, the first cell filled below its header row.
		assertEquals("Pen", cellText(table, "B2"));
		assertEquals("5", cellText(table, "C3"));
		letter.close();
	}

	private String cellText(XTextTable table, String cellName) {
		return ((XText) UnoRuntime.queryInterface(XText.class, table.getCellByName(cellName))).getString();
	}

	@Test
	public void missingTemplateIsAnError() throws Exception {
		Document request = Helper.parseXml(new File("example/letter.xml"));
		// Only the file attribute changes and the formats stay valid, so the failure comes from
		// loading the template.
		request.getDocumentElement().setAttribute("file", "example/missing.odt");

		assertThrows(OOoException.class, () -> new OOoTextTemplate().createTextDocument(request));
	}
}
