/*
 * Tests sheet, cell, justification, style and number-format operations on a fresh Calc document
 * for each test. Each document starts with a sheet "Data" inserted at index 0 and is closed after
 * the test. The assertions show that rows and columns are zero-based: row 1, column 0 is the cell
 * that formulas call A2.
 */
package org.vellanix.document.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.star.beans.XPropertySet;
import com.sun.star.lang.XComponent;
import com.sun.star.sheet.XSpreadsheet;
import com.sun.star.table.CellHoriJustify;
import com.sun.star.table.CellVertJustify;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.util.NumberFormat;
import com.sun.star.util.XNumberFormatsSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.vellanix.OOoException;
import org.vellanix.OfficeTestBase;

public class OOoCalcDocumentTest extends OfficeTestBase {

	private XComponent component;
	private OOoCalcDocument document;
	private XSpreadsheet sheet;

	@Before
	public void createDocument() throws OOoException {
		component = connection.loadDocument("private:factory/scalc");
		document = new OOoCalcDocument(component);
		// Inserting at position 0 makes "Data" the first sheet name, which the first test checks.
		sheet = document.createSpreadsheet("Data", 0);
	}

	@After
	public void closeDocument() throws OOoException {
		document.close();
	}

	@Test
	public void sheetsAreCreatedFoundAndRemoved() throws OOoException {
		assertEquals("Data", document.getSpreadsheets().getElementNames()[0]);
		document.removeSpreadsheetByName("Data");
		assertFalse(document.getSpreadsheets().hasByName("Data"));
		assertThrows(OOoException.class, () -> document.getSpreadsheetByName("Data"));
		// Once the sheet is removed, both lookup and a second removal by that name are expected to
		// fail with OOoException rather than return null.
		assertThrows(OOoException.class, () -> document.removeSpreadsheetByName("Data"));
	}

	@Test
	public void rowTakesNumbersTextAndFormulas() throws OOoException {
		// Doubles become values, text starting with = becomes a formula, and other text stays
		// text. So A2=2, B2=3, C2 computes 2*3=6 and D2 reads "total".
		document.setCellRow(sheet, 1, 0, new Object[] { 2.0, 3.0, "=A2*B2", "total" });
		// The formula is passed without a leading =, yet it reads back as =C2+1. So A3 evaluates
		// to 6+1=7.
		document.setCellFormula(sheet, 2, 0, "C2+1");

		assertEquals(3.0, document.getCellValue(sheet, 1, 1), 0);
		assertEquals(6.0, document.getCellValue(sheet, 1, 2), 0);
		assertEquals("total", document.getCell(sheet, 1, 3).getFormula());
		assertEquals("=C2+1", document.getCell(sheet, 2, 0).getFormula());
		assertEquals(7.0, document.getCellValue(sheet, 2, 0), 0);
	}

	@Test
	public void cellOutsideTheSheetIsAnError() {
		// Column 100000 lies past the sheet's last column and row -1 lies before its first. Both
		// are expected to raise OOoException.
		assertThrows(OOoException.class, () -> document.getCell(sheet, 0, 100000));
		assertThrows(OOoException.class, () -> document.setCellValue(sheet, -1, 0, 1.0));
		assertThrows(OOoException.class, () -> document.setCellFormula(sheet, -1, 0, "1"));
	}

	@Test
	public void rowIsJustifiedColumnByColumn() throws Exception {
		// There are two horizontal entries and one vertical entry. Column 1 therefore keeps the
		// STANDARD vertical justification, and column 2 keeps the STANDARD horizontal one, because
		// each array is applied only up to its own length.
		document.justifyRow(sheet, 0, new CellHoriJustify[] { CellHoriJustify.RIGHT, CellHoriJustify.CENTER },
				new CellVertJustify[] { CellVertJustify.TOP });

		assertEquals(CellHoriJustify.RIGHT, document.getCellProperties(sheet, 0, 0).getPropertyValue("HoriJustify"));
		assertEquals(CellHoriJustify.CENTER, document.getCellProperties(sheet, 0, 1).getPropertyValue("HoriJustify"));
		// The test expects VertJustify to read back as its int code, so it compares with
		// getValue(). HoriJustify is compared as the enum itself.
		assertEquals(CellVertJustify.TOP.getValue(), document.getCellProperties(sheet, 0, 0).getPropertyValue("VertJustify"));
		assertEquals(CellVertJustify.STANDARD.getValue(), document.getCellProperties(sheet, 0, 1).getPropertyValue("VertJustify"));
		assertEquals(CellHoriJustify.STANDARD, document.getCellProperties(sheet, 0, 2).getPropertyValue("HoriJustify"));
	}

	@Test
	public void cellStyleIsSet() throws Exception {
		document.setCellStyle(sheet, 0, 0, "Result");

		assertEquals("Result", document.getCellProperties(sheet, 0, 0).getPropertyValue("CellStyle"));
	}

	@Test
	public void cellAndRangeGetTheCurrencyFormat() throws Exception {
		document.setCellCurrencyFormat(sheet, 0, 0);
		// B2:C3 spans zero-based rows 1 to 2 and columns 1 to 2. So (2,2), which is C3, lies
		// inside the range, and (0,1), which is B1, lies outside it.
		document.setCellRangeCurrencyFormat(sheet, "B2:C3");

		assertTrue(isCurrency(document.getCellProperties(sheet, 0, 0)));
		assertTrue(isCurrency(document.getCellProperties(sheet, 2, 2)));
		assertFalse(isCurrency(document.getCellProperties(sheet, 0, 1)));
	}

	/**
	 * Looks up the cell's NumberFormat key in the document's number formats and tests the CURRENCY
	 * bit of its Type. Type is a set of flags that can combine several kinds, so an equality check
	 * would miss some currency formats.
	 */
	private boolean isCurrency(XPropertySet cell) throws Exception {
		XNumberFormatsSupplier supplier = (XNumberFormatsSupplier) UnoRuntime.queryInterface(
				XNumberFormatsSupplier.class, component);
		int key = (Integer) cell.getPropertyValue("NumberFormat");
		short type = (Short) supplier.getNumberFormats().getByKey(key).getPropertyValue("Type");
		return (type & NumberFormat.CURRENCY) != 0;
	}
}
