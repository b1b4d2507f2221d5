/*
 * Wraps a spreadsheet component so callers can manage sheets and read, write, justify, style and
 * currency-format cells by zero-based row and column. The constructor stores the component and
 * queries its spreadsheet interface once; all sheet access then goes through getSpreadsheets. The
 * cell methods take row before column and swap them for getCellByPosition, which expects column
 * first. setCellRow sends strings beginning with "=" to setCellFormula and everything else to
 * setCellValue, while justification and style changes go through getCellProperties.
 */
package org.vellanix.document.calc;

import com.sun.star.beans.PropertyVetoException;
import com.sun.star.beans.UnknownPropertyException;
import com.sun.star.beans.XPropertySet;
import com.sun.star.lang.Locale;
import com.sun.star.lang.WrappedTargetException;
import com.sun.star.lang.XComponent;
import com.sun.star.sheet.XSpreadsheet;
import com.sun.star.sheet.XSpreadsheetDocument;
import com.sun.star.sheet.XSpreadsheets;
import com.sun.star.table.CellHoriJustify;
import com.sun.star.table.CellVertJustify;
import com.sun.star.table.XCell;
import com.sun.star.table.XCellRange;
import com.sun.star.text.XText;
import com.sun.star.text.XTextCursor;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.util.NumberFormat;
import com.sun.star.util.XNumberFormatTypes;
import com.sun.star.util.XNumberFormatsSupplier;

import java.util.logging.Logger;

import org.vellanix.OOoException;
import org.vellanix.document.AbstractOOoDocument;

public class OOoCalcDocument extends AbstractOOoDocument {

	private static final Logger logger = Logger.getLogger(OOoCalcDocument.class
			.getName());
	// locale used to look up the currency number format
	private static Locale locale = new Locale();

	/**
	 * Set once by init from xComponent; UnoRuntime.queryInterface leaves it null if the component
	 * is not a spreadsheet document. Sheet access and the number-format lookup both start from it.
	 */
	private XSpreadsheetDocument xSpreadsheetDocument;

	public OOoCalcDocument(XComponent xCalcComponent) {
		// xComponent must be assigned before init runs, because init queries that field.
		this.xComponent = xCalcComponent;
		init();
	}

	private void init() {
		// from the document component create a spreadsheetdocument
		xSpreadsheetDocument = (XSpreadsheetDocument) UnoRuntime
				.queryInterface(XSpreadsheetDocument.class, xComponent);
	}

	public XSpreadsheets getSpreadsheets() {
		// Fetched from the document on each call rather than cached, so inserted or removed sheets
		// are always reflected.
		return xSpreadsheetDocument.getSheets();
	}

	public XSpreadsheet createSpreadsheet(String sheetName, int index) throws OOoException {
		try {
			// insert a sheet
			getSpreadsheets().insertNewByName(sheetName, (short) index);
			// The new sheet is read back by name rather than by position.
			return getSpreadsheetByName(sheetName);
		} catch (Exception e) {
			throw new OOoException("Can't insert new spreadsheet "+sheetName+" at position "+index,e);
		}
	}

	public XSpreadsheet getSpreadsheetByName(String name) throws OOoException {
		try {
			// getByName returns a plain Object, which is queried for the XSpreadsheet interface.
			Object sheetObject = getSpreadsheets().getByName(name);
			return (XSpreadsheet) UnoRuntime.queryInterface(XSpreadsheet.class,
					sheetObject);
		} catch (Exception e) {
			throw new OOoException("Can't get spreadsheet by name "+name, e);
		}
	}

	public void removeSpreadsheetByName(String name) throws OOoException {
		try {
			getSpreadsheets().removeByName(name);
		} catch (Exception e) {
			throw new OOoException("Can't remove spreadsheet by name "+name, e);
		}
	}

	public XCell getCell(XSpreadsheet spreadsheet, int row, int column) throws OOoException {
		try {
			// The arguments are swapped: getCell(sheet, 2, 0) addresses column 0, row 2, which is
			// cell A3.
			return spreadsheet.getCellByPosition(column, row);
		} catch (com.sun.star.lang.IndexOutOfBoundsException ex) {
			throw new OOoException("Cannot find cell at row "+row+" column "+column, ex);
		}
	}

	public double getCellValue(XSpreadsheet spreadsheet, int row, int column) throws OOoException {
		XCell cell = getCell(spreadsheet, row, column);
		// Starts at 0.0 and is returned unchanged if getCell yields no cell.
		double result = 0.0;
		if (null != cell) {
			result = cell.getValue();
		}
		return result;
	}

	/**
	 * @see XCell
	 *
	 * @param spreadsheet
	 * @param row
	 * @param column
	 * @return
	 * @throws OOoException
	 */
	public XPropertySet getCellProperties(XSpreadsheet spreadsheet, int row,
			int column) throws OOoException {
		try {
			// The same row/column swap as in getCell applies. The thrown OOoException does not
			// carry the original cause.
			Object cellObject = spreadsheet.getCellByPosition(column, row);
			return (XPropertySet) UnoRuntime.queryInterface(
					XPropertySet.class, cellObject);
		} catch (Exception e) {
			throw new OOoException("Cannot get properties for cell at row "+row+" column" + column);
		}
	}

	/**
	 *
	 * @see XCellRange
	 * @param spreadsheet
	 * @param rangeName
	 */
	public XCellRange getCellRange(XSpreadsheet spreadsheet, String rangeName) {
		// rangeName uses spreadsheet notation, for example "B2:D4".
		return spreadsheet.getCellRangeByName(rangeName);
	}

	/**
	 *
	 * @see XSpreadsheet.getCellRangeByName
	 * @see XPropertySet
	 * @param spreadsheet
	 * @param rangeName
	 * @return
	 * @throws OOoException
	 */
	public XPropertySet getCellRangeProperties(XSpreadsheet spreadsheet, String rangeName) throws OOoException {
		try {
			Object cellRangeObject = getCellRange(spreadsheet, rangeName);
			return (XPropertySet) UnoRuntime.queryInterface(XPropertySet.class,
					cellRangeObject);
		} catch (Exception e) {
			throw new OOoException("Cannot get properties for cell range at " + rangeName);
		}
	}

	public void setCellValue(XSpreadsheet spreadsheet, int row, int column, Object value) throws OOoException {
		try {
			// Only Double and String are written. A value of any other type, including Integer or
			// null, leaves the cell untouched without an error.
			if (value instanceof Double) {
				logger.finest("setting double value: " + value);
				spreadsheet.getCellByPosition(column, row).setValue((Double) value);
			} else if (value instanceof String) {
				logger.finest("setting string value: " + value);
				XCell cell = spreadsheet.getCellByPosition(column, row);
				XText text = (XText) UnoRuntime.queryInterface(XText.class, cell);
				XTextCursor cursor = text.createTextCursor();
				// With absorb set to false, the text is inserted at the cursor rather than
				// replacing the cursor's range.
				text.insertString(cursor, (String) value, false);
			}
		} catch (com.sun.star.lang.IndexOutOfBoundsException ex) {
			throw new OOoException("Cannot set value " + value + " at row "
					+ row + " column " + column, ex);
		}
	}

	public void setCellFormula(XSpreadsheet spreadsheet, int row, int column, String formula) throws OOoException {
		try {
			// A leading "=" is added when missing, so "SUM(A1:A3)" becomes "=SUM(A1:A3)".
			if (!formula.startsWith("=")) {
				formula = "=" + formula;
			}
			logger.finest("setting formula: " + formula);
			XCell cell = spreadsheet.getCellByPosition(column, row);
			cell.setFormula(formula);
			// A nonzero cell error is only logged as a warning; the method still returns normally.
			int error = cell.getError();
			if (error > 0) {
				logger.warning("error in cell#" + row + "/" + column
						+ " formula " + formula + " is " + error);
			}
		} catch (com.sun.star.lang.IndexOutOfBoundsException ex) {
			throw new OOoException("Cannot set formula " + formula + " at row "
					+ row + " column " + column, ex);
		}
	}

	/**
	 * Sets the values. String <b>values</b> starting with <b>=</b> are set as
	 * <b>formulas</b>.
	 *
	 * @param spreadsheet
	 * @param row
	 * @param column
	 * @param values
	 */
	public void setCellRow(XSpreadsheet spreadsheet, int row, int column, Object[] values)
			throws OOoException {
		for (int columnOffset = 0; columnOffset < values.length; columnOffset++) {
			Object value = values[columnOffset];

			// For example, row 1, column 2 and values {"x", 3.0, "=A1"} write "x" to C2, 3.0 to D2
			// and the formula to E2.
			if (value instanceof String
					&& ((String) value).startsWith("=")) {
				setCellFormula(spreadsheet, row, column + columnOffset, (String) value);
			} else {
				setCellValue(spreadsheet, row, column + columnOffset, value);
			}
		}
	}

	public void justifyCell(XSpreadsheet spreadsheet, int row, int column, CellHoriJustify hori, CellVertJustify vert) throws OOoException {
		try {
			XPropertySet propertySet = getCellProperties(spreadsheet, row, column);
			// A null justification leaves that property as it is.
			if (null != hori) {
				propertySet.setPropertyValue("HoriJustify", hori);
			}
			if (null != vert) {
				propertySet.setPropertyValue("VertJustify", vert.getValue());
			}
		} catch (Exception ex) {
			throw new OOoException("Cannot justify cell at row " + row + " column" + column);
		}
	}

	public void justifyRow(XSpreadsheet spreadsheet, int row, CellHoriJustify[] horis, CellVertJustify[] verts) throws OOoException {
		int length = 0;
		// The loop covers the longer array. With three horis and one vert, columns 1 and 2 get a
		// null vert and keep their vertical justification.
		if (null != horis && null != verts) {
			length = horis.length > verts.length ? horis.length
				: verts.length;
		} else if (null != horis) {
			length = horis.length;
		} else if (null != verts) {
			length = verts.length;
		}
		// Columns always start at 0, unlike setCellRow, which takes a start column.
		for (int column = 0; column < length; column++) {
			CellHoriJustify hori = null;
			if (null != horis && column < horis.length) {
				hori = horis[column];
			}
			CellVertJustify vert = null;
			if (null != verts && column < verts.length) {
				vert = verts[column];
			}
			justifyCell(spreadsheet, row, column, hori, vert);
		}
	}

	public void justifyRow(XSpreadsheet spreadsheet, int row, int length, CellHoriJustify hori, CellVertJustify vert) throws OOoException {
		// The same pair is applied to columns 0 through length-1; a length of zero or less changes
		// nothing.
		for (int column = 0; column < length; column++) {
			justifyCell(spreadsheet, row, column, hori, vert);
		}
	}

	public void setCellStyle(XSpreadsheet spreadsheet, int row, int column, String styleName) throws OOoException {
		try {
			// "CellStyle" takes the name of a style that should already exist in the document.
			XPropertySet props = getCellProperties(spreadsheet, row, column);
			props.setPropertyValue("CellStyle", styleName);
		} catch (Exception e) {
			throw new OOoException("Can't set cell style at row "+row+" column "+column, e);
		}
	}

	/**
	 * sets the number format to "currency"
	 *
	 * @param spreadsheet
	 * @param row
	 * @param column
	 */
	public void setCellCurrencyFormat(XSpreadsheet spreadsheet, int row, int column) throws OOoException {
		// The single cell and the range variants share _setCurrencyProperties, so both receive the
		// same format key.
		XPropertySet propertySet = getCellProperties(spreadsheet, row, column);
		_setCurrencyProperties(propertySet);
	}

	/**
	 * sets the number format to "currency"
	 *
	 * @param spreadsheet
	 * @param rangeName
	 * @throws OOoException
	 */
	public void setCellRangeCurrencyFormat(XSpreadsheet spreadsheet, String rangeName) throws OOoException {
		XPropertySet propertySet = getCellRangeProperties(spreadsheet, rangeName);
		_setCurrencyProperties(propertySet);
	}

	private void _setCurrencyProperties(XPropertySet propertySet) throws OOoException {
		XNumberFormatsSupplier xNumberFormatsSupplier = (XNumberFormatsSupplier) UnoRuntime
				.queryInterface(XNumberFormatsSupplier.class, xSpreadsheetDocument);
		XNumberFormatTypes xNumberFormatTypes = (XNumberFormatTypes) UnoRuntime
				.queryInterface(XNumberFormatTypes.class, xNumberFormatsSupplier.getNumberFormats());
		// Looks up the key of the standard currency format for the shared static locale in the
		// document's own number-format table.
		int numberFormatIndex = xNumberFormatTypes.getStandardFormat(NumberFormat.CURRENCY, OOoCalcDocument.locale);

		String errorMessage = "Cannot set number formatting to currency";
		try {
			// The int key is autoboxed and stored as the "NumberFormat" property. Each UNO failure
			// is rethrown with the same message.
			propertySet.setPropertyValue("NumberFormat", numberFormatIndex);
		} catch (UnknownPropertyException ex) {
			throw new OOoException(errorMessage, ex);
		} catch (PropertyVetoException ex) {
			throw new OOoException(errorMessage, ex);
		} catch (com.sun.star.lang.IllegalArgumentException ex) {
			throw new OOoException(errorMessage, ex);
		} catch (WrappedTargetException ex) {
			throw new OOoException(errorMessage, ex);
		}
	}
}
