/*
 * Tests user fields, tables and graphic insertion on a new Writer document for each test. Setup
 * creates the table and bookmark through the document's own service factory and appends them to
 * the body text. Only after that does it wrap the document, and it closes the document after every
 * test.
 */
package org.vellanix.document.writer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.star.container.XNamed;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.table.XCellRange;
import com.sun.star.text.XText;
import com.sun.star.text.XTextContent;
import com.sun.star.text.XTextDocument;
import com.sun.star.text.XTextGraphicObjectsSupplier;
import com.sun.star.text.XTextTable;
import com.sun.star.uno.UnoRuntime;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.vellanix.OOoException;
import org.vellanix.OfficeTestBase;

/**
 * Each test has a new Writer document holding a 2x2 table "Items" and a bookmark "logo".
 */
public class OOoTextDocumentTest extends OfficeTestBase {

	private XComponent component;
	private OOoTextDocument document;
	private XTextTable table;

	@Before
	public void createDocument() throws Exception {
		component = connection.loadDocument("private:factory/swriter");
		XMultiServiceFactory factory = (XMultiServiceFactory) UnoRuntime.queryInterface(
				XMultiServiceFactory.class, component);
		XText text = ((XTextDocument) UnoRuntime.queryInterface(XTextDocument.class, component)).getText();
		table = (XTextTable) UnoRuntime.queryInterface(XTextTable.class,
				factory.createInstance("com.sun.star.text.TextTable"));
		// Two rows by two columns. The fill tests treat row 0 as the header and write below it.
		table.initialize(2, 2);
		((XNamed) UnoRuntime.queryInterface(XNamed.class, table)).setName("Items");
		// The false flag makes each insertion at the end of the text add content without absorbing
		// any existing text.
		text.insertTextContent(text.getEnd(), table, false);
		Object bookmark = factory.createInstance("com.sun.star.text.Bookmark");
		((XNamed) UnoRuntime.queryInterface(XNamed.class, bookmark)).setName("logo");
		text.insertTextContent(text.getEnd(),
				(XTextContent) UnoRuntime.queryInterface(XTextContent.class, bookmark), false);
		document = new OOoTextDocument(component, connection);
	}

	@After
	public void closeDocument() throws OOoException {
		document.close();
	}

	@Test
	public void userFieldsAreCreatedAndReplaced() throws OOoException {
		// A field that has never been set is expected to report absent and to read as null.
		assertFalse(document.userFieldExists("recipient"));
		assertNull(document.getUserField("recipient"));

		document.setUserField("recipient", "Jane Doe");
		assertTrue(document.userFieldExists("recipient"));
		assertEquals("Jane Doe", document.getUserField("recipient"));

		// The array form pairs names and contents by index, replacing recipient and creating city.
		// The next line shows that getUserField also accepts the full field master name.
		document.setUserField(new String[] { "recipient", "city" }, new String[] { "John Roe", "Oslo" });
		assertEquals("John Roe", document.getUserField("com.sun.star.text.FieldMaster.User.recipient"));
		assertEquals("Oslo", document.getUserField("city"));
	}

	@Test
	public void userFieldNamesAndContentsMustPair() {
		// With two names and one content, the call is expected to fail before setting anything, so
		// "a" must stay absent.
		assertThrows(OOoException.class,
				() -> document.setUserField(new String[] { "a", "b" }, new String[] { "1" }));
		assertFalse(document.userFieldExists("a"));
	}

	@Test
	public void tableIsFilledBelowItsHeaderAndGrows() throws Exception {
		assertTrue(document.tableExists("Items"));
		assertFalse(document.tableExists("Missing"));

		// Pen lands at row 1, column 1 and "2" at row 1, column 2, which adds a third column. The
		// call with offset 2 puts Ink at row 3, which grows the table to four rows.
		document.setTable("Items", new String[][] { { "Pen", "2" } });
		document.setTable("Items", 2, new String[][] { { "Ink" } });

		assertEquals("Pen", cell(1, 1));
		assertEquals("2", cell(1, 2));
		assertEquals("Ink", cell(3, 1));
		assertEquals(4, table.getRows().getCount());
		assertEquals(3, table.getColumns().getCount());
	}

	@Test
	public void missingTableIsAnErrorForACell() {
		// Unlike tableExists, which answers false, setTableCell on an unknown table is expected to
		// throw.
		assertThrows(OOoException.class, () -> document.setTableCell("Missing", 1, 1, "x"));
	}

	@Test
	public void graphicIsInsertedAtTheBookmark() throws Exception {
		File png = File.createTempFile("logo", ".png");
		// An 8x8 RGB image written as PNG gives a real file to insert.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);

		document.insertGraphicAtBookmark("logo", png.getAbsolutePath());

		XTextGraphicObjectsSupplier graphics = (XTextGraphicObjectsSupplier) UnoRuntime.queryInterface(
				XTextGraphicObjectsSupplier.class, component);
		// Exactly one graphic object must exist, showing that the insertion at the bookmark added
		// one and only one.
		assertEquals(1, graphics.getGraphicObjects().getElementNames().length);
	}

	/**
	 * getCellByPosition takes the column first, so the helper passes its arguments in that order
	 * to read the cell at row, column.
	 */
	private String cell(int row, int column) throws Exception {
		XCellRange cells = (XCellRange) UnoRuntime.queryInterface(XCellRange.class, table);
		return ((XText) UnoRuntime.queryInterface(XText.class, cells.getCellByPosition(column, row))).getString();
	}
}
