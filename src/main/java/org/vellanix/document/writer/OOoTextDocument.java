package org.vellanix.document.writer;

import com.sun.star.beans.PropertyVetoException;
import com.sun.star.beans.UnknownPropertyException;
import com.sun.star.beans.XPropertySet;
import com.sun.star.container.NoSuchElementException;
import com.sun.star.container.XEnumeration;
import com.sun.star.container.XEnumerationAccess;
import com.sun.star.container.XNameAccess;
import com.sun.star.lang.WrappedTargetException;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.table.XCell;
import com.sun.star.table.XCellRange;
import com.sun.star.text.XDependentTextField;
import com.sun.star.text.XText;
import com.sun.star.text.XTextDocument;
import com.sun.star.text.XTextFieldsSupplier;
import com.sun.star.text.XTextTable;
import com.sun.star.text.XTextTablesSupplier;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.util.XRefreshable;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.vellanix.OOoException;
import org.vellanix.connection.OOoConnection;
import org.vellanix.document.AbstractOOoDocument;

/**
 * Wraps a text document: user fields, text tables and macro-based graphic insertion.
 */
public final class OOoTextDocument extends AbstractOOoDocument {

	private static final Logger logger = Logger.getLogger(OOoTextDocument.class
			.getName());

	private XTextDocument xTextDocument = null; // the current document
	private XMultiServiceFactory xMultiServiceFactory = null;
	private final OOoConnection connection;

	private XTextFieldsSupplier xTextFieldsSupplier;
	private XNameAccess userFieldNameAccess;

	private XTextTablesSupplier xTextTablesSupplier;
	private XNameAccess tableNameAccess;

	private XRefreshable xRefreshable;
	/** Field Enumeration access of the document's text fields. */
	private XEnumerationAccess xEnumeratedFields;
	private final String userFieldPrefix;
	private final String setExpressionPrefix;

	/**
	 * Constructor
	 * 
	 * @param xTextComponent
	 * @param connection
	 */
	public OOoTextDocument(XComponent xTextComponent, OOoConnection connection) {
		this.xComponent = xTextComponent;
		this.connection = connection;
		// Field masters are registered under this prefix plus their Name.
		userFieldPrefix = "com.sun.star.text.FieldMaster.User.";
		setExpressionPrefix = "com.sun.star.text.FieldMaster.SetExpression.";

		init();
	}

	/**
	 * Initialize
	 */
	private void init() {
		// from the document component create a text document
		this.xTextDocument = (XTextDocument) UnoRuntime.queryInterface(
				XTextDocument.class, this.xComponent);

		// Used to create new user fields and their masters.
		this.xMultiServiceFactory = (XMultiServiceFactory) UnoRuntime
				.queryInterface(XMultiServiceFactory.class,
						this.xTextDocument);

		// text fields
		this.xTextFieldsSupplier = (XTextFieldsSupplier) UnoRuntime
				.queryInterface(XTextFieldsSupplier.class, this.xComponent);
		// Without a fields supplier, user-field methods become no-ops: existence false,
		// getUserField null, setters return.
		if (null != this.xTextFieldsSupplier) {
			this.xEnumeratedFields = this.xTextFieldsSupplier.getTextFields();
			this.userFieldNameAccess = this.xTextFieldsSupplier
					.getTextFieldMasters();
		}

		// text tables
		this.xTextTablesSupplier = (XTextTablesSupplier) UnoRuntime
				.queryInterface(XTextTablesSupplier.class, this.xComponent);
		// The supplier is assumed present here; table methods re-query it on each call so they see
		// tables added since construction.
		this.tableNameAccess = this.xTextTablesSupplier
				.getTextTables();
	}

	/**
	 * Adds the user-field prefix unless present, e.g. "total" becomes
	 * "com.sun.star.text.FieldMaster.User.total".
	 */
	private String getFqn(String name) {

		if (!name.startsWith(userFieldPrefix)) {
			return userFieldPrefix + name;
		} else {
			return name;
		}
	}

	/**
	 * Gets if a user field exists
	 * 
	 * @param field
	 *            the name of the User Field
	 * @return true if the user field exists
	 */
	public boolean userFieldExists(String field) {
		if (null == this.userFieldNameAccess)
			return false;

		String fqn = getFqn(field);

		boolean result = false;

		if (this.userFieldNameAccess.hasByName(fqn)) {
			result = true;
		}
		return result;
	}

	/**
	 * Gets the content of a user field.
	 * 
	 * @param name
	 *            the Name of the User Field
	 * @return the content, or null if the field cannot be found
	 * @throws org.vellanix.OOoException
	 */
	public String getUserField(String name) throws OOoException {

		if (null == this.userFieldNameAccess)
			return null;

		String fqn = getFqn(name);

		String fieldValue = null;
		// A missing field gives null and a warning; lookup failures are logged and also yield
		// null.
		if (userFieldExists(name)) {
			try {
				Object textFieldObject = userFieldNameAccess.getByName(fqn);
				XPropertySet xPropertySet = (XPropertySet) UnoRuntime
						.queryInterface(XPropertySet.class, textFieldObject);
				try {
					fieldValue = (String) xPropertySet.getPropertyValue("Content");
				} catch (UnknownPropertyException ex) {
					throw new OOoException("Cannot find property", ex);
				} catch (WrappedTargetException ex) {
					throw new OOoException("Cannot set property value", ex);
				}
			} catch (NoSuchElementException ex) {
				Logger.getLogger(OOoTextDocument.class.getName()).log(
						Level.SEVERE, null, ex);
			} catch (WrappedTargetException ex) {
				Logger.getLogger(OOoTextDocument.class.getName()).log(
						Level.SEVERE, null, ex);
			}
		} else {
			logger.warning("Could not find UserField " + name);
		}

		return fieldValue;
	}

	/**
	 * Replaces user field content. Creates user field if it does not exist.
	 * 
	 * @param fieldName
	 *            the Name of the User Field
	 * @param content
	 *            the content text to replace with
	 * @throws org.vellanix.OOoException
	 */
	public void setUserField(String fieldName, String content)
			throws OOoException {
		if (null == this.userFieldNameAccess)
			return;

		boolean userFieldExists = userFieldExists(fieldName);
		String fqn = getFqn(fieldName);

		// create if new
		if (!userFieldExists) {
			try {
				XDependentTextField xDependentTextField = (XDependentTextField) UnoRuntime
						.queryInterface(
								XDependentTextField.class,
								xMultiServiceFactory
										.createInstance("com.sun.star.text.textfield.User"));
				XPropertySet xFieldMaster = (XPropertySet) UnoRuntime
							.queryInterface(XPropertySet.class, xMultiServiceFactory.createInstance(
							"com.sun.star.text.fieldmaster.User"));
				// The master is named with the plain name; it is then found under the prefixed
				// name below.
				xFieldMaster.setPropertyValue("Name", fqn.substring(userFieldPrefix.length()));
				xFieldMaster.setPropertyValue("Content", content);

				xDependentTextField.attachTextFieldMaster(xFieldMaster);
			} catch (com.sun.star.uno.Exception ex) {
				throw new OOoException("Could not create user field " + fieldName, ex);
			}
		}

		// set field content
		try {
			// Also runs for a just-created field, so Content is set a second time.
			Object textFieldObject = userFieldNameAccess.getByName(fqn);

			XPropertySet xPropertySet = (XPropertySet) UnoRuntime
					.queryInterface(XPropertySet.class, textFieldObject);
			try {
				xPropertySet.setPropertyValue("Content", content);
			} catch (PropertyVetoException ex) {
				throw new OOoException("Cannot set property 'Content", ex);
			} catch (UnknownPropertyException ex) {
				// fall back to searching the text fields by master name
				XEnumeration enumeration = xEnumeratedFields.createEnumeration();
				boolean found = false;
				while (enumeration.hasMoreElements() && !found) {
					Object field = enumeration.nextElement();
					XPropertySet uField = ((XDependentTextField) UnoRuntime
							.queryInterface(
									XDependentTextField.class,
									field)).getTextFieldMaster();
					String currentName = null;
					try {
						currentName = (String) uField
								.getPropertyValue("Name");
						if (currentName.equals(fieldName)) {
							uField = (XPropertySet) UnoRuntime
									.queryInterface(XPropertySet.class,
											field);
							//  check type
							if (uField.getPropertyValue("NumberingType").toString().equals("5001")) {
								uField.setPropertyValue("Content", content);
								// Double.valueOf throws NumberFormatException when content is not
								// numeric.
								uField.setPropertyValue("Value", Double.valueOf(content));
							} else {
								uField.setPropertyValue("Content", content);
							}
							found = true;
						}
					} catch (PropertyVetoException ex1) {
						Logger.getLogger(OOoTextDocument.class.getName()).log(
								Level.SEVERE, null, ex1);
					} catch (com.sun.star.lang.IllegalArgumentException ex1) {
						Logger.getLogger(OOoTextDocument.class.getName()).log(
								Level.SEVERE, null, ex1);
					} catch (UnknownPropertyException ex1) {
						Logger.getLogger(OOoTextDocument.class.getName()).log(
								Level.SEVERE, null, ex1);
					}
				}
			} catch (com.sun.star.lang.IllegalArgumentException ex) {
				throw new OOoException("Cannot set property 'Content'", ex);
				} catch (WrappedTargetException ex) {
					throw new OOoException("Cannot set property 'Content", ex);
				}
		} catch (WrappedTargetException ex) {
			throw new OOoException("Cannot get XPropertySet", ex);
		} catch (NoSuchElementException ex) {
			throw new OOoException("Cannot get XPropertySet", ex);
		}

		// Refresh so displayed field values reflect the new content.
		refreshTextFields();
	}

	/**
	 * Replaces user field content
	 * 
	 * @param names
	 *            the array of Names of the User Field
	 * @param contents
	 *            the array of content text to replace with
	 * @throws org.vellanix.OOoException
	 */
	public void setUserField(String[] names, String[] contents)
			throws OOoException {
		if (null == this.userFieldNameAccess)
			return;

		// Names and contents pair by index, so the lengths must match. Each single set refreshes
		// too.
		if (names.length != contents.length) {
			throw new OOoException("Name and content lists differ!");
		}
		for (int i = 0; i < names.length; i++) {
			setUserField(names[i], contents[i]);
		}

		refreshTextFields();
	}

	/**
	 * Refresh the text fields.
	 */
	public void refreshTextFields() {

		if (null == this.xTextFieldsSupplier)
			return;

		// The refreshable is looked up once and reused.
		if (this.xRefreshable == null) {
			this.xRefreshable = (XRefreshable) UnoRuntime.queryInterface(
					XRefreshable.class, this.xTextFieldsSupplier
							.getTextFields());
		}
		this.xRefreshable.refresh();
	}

	/**
	 * Checks if the table <code>tableName</code> exists in the document.
	 * 
	 * @param tableName
	 * @return true if exists
	 */
	public boolean tableExists(String tableName) throws OOoException {

		this.xTextTablesSupplier = (XTextTablesSupplier) UnoRuntime
				.queryInterface(XTextTablesSupplier.class, this.xComponent);

		this.tableNameAccess = this.xTextTablesSupplier
				.getTextTables();

		boolean result = false;

		if (this.tableNameAccess.hasByName(tableName)) {
			result = true;
		}

		return result;
	}

	/**
	 * Sets values to a table at the position header row + 1 (row=1, column=1).
	 * Note: The table header has name <code>tableName</code>.0 (row=0,column=0)
	 * 
	 * @param tableName
	 *            the table name
	 * @param values
	 *            the values
	 */
	public void setTable(String tableName, String[][] values)
			throws OOoException {
		setTable(tableName, 0, values);
	}

	/**
	 * Sets values to a table at the specified row offset. Note: The table
	 * header has name <code>tableName</code>.0 (row=0,column=0)
	 * 
	 * @param tableName
	 *            the table name
	 * @param rowOffset
	 *            the row offset, the table name definition is not counted
	 * @param values
	 *            the values
	 */
	public void setTable(String tableName, int rowOffset, String[][] values)
			throws OOoException {

		this.xTextTablesSupplier = (XTextTablesSupplier) UnoRuntime
				.queryInterface(XTextTablesSupplier.class, this.xComponent);

		this.tableNameAccess = this.xTextTablesSupplier
				.getTextTables();

		if (tableNameAccess.hasByName(tableName)) {
			int length = 0;
			// Rows may differ in length. values[r][c] lands at row r + rowOffset + 1, column c +
			// 1, e.g. values[0][0] with offset 2 goes to row 3, column 1.
			for (int row = 0, rows = values.length; row < rows; row++) {
				length = values[row].length;
				for (int column = 0; column < length; column++) {
					// add rowOffset and header row+1
					setTableCell(tableName, row + rowOffset + 1, column + 1, values[row][column]);
				}
			}
		} else {
			// A missing table is only logged here, while setTableCell throws.
			logger.warning("Could not find table " + tableName);
		}
	}

	/**
	 * Sets a value of a table cell. Note: Row 0 is containing the table name
	 * definition.
	 * 
	 * @param tableName
	 * @param row
	 * @param column
	 * @param value
	 * @throws org.vellanix.OOoException
	 */
	public void setTableCell(String tableName, int row, int column,
			String value) throws OOoException {

		this.xTextTablesSupplier = (XTextTablesSupplier) UnoRuntime
				.queryInterface(XTextTablesSupplier.class, this.xComponent);

		this.tableNameAccess = this.xTextTablesSupplier
				.getTextTables();

		if (tableNameAccess.hasByName(tableName)) {
			Object oTable = null;
			XCell xCell = null;
			XCellRange xCellRange = null;
			XText xTableText = null;

			try {
				oTable = tableNameAccess.getByName(tableName);
				XTextTable table = (XTextTable) UnoRuntime
						.queryInterface(XTextTable.class, oTable);

				// Grows the table to reach the target: with 3 rows (last index 2), row 5 inserts 3
				// rows at index 3, giving 6. Columns grow the same way.
				int rows_max = table.getRows().getCount() - 1;
				if (row > rows_max) {
					table.getRows().insertByIndex(rows_max+1, row - rows_max);
				}

				int columns_max = table.getColumns().getCount() - 1;
				if (column > columns_max) {
					table.getColumns().insertByIndex(columns_max+1, column - columns_max);
				}

				xCellRange = (XCellRange) UnoRuntime.queryInterface(
						XCellRange.class, oTable);
				// Column comes first in getCellByPosition.
				xCell = xCellRange.getCellByPosition(column, row);
				xTableText = (XText) UnoRuntime.queryInterface(XText.class,
						xCell);
				xTableText.setString(value);
			} catch (WrappedTargetException ex) {
				throw new OOoException("", ex);
			} catch (NoSuchElementException ex) {
				throw new OOoException("", ex);
			} catch (com.sun.star.lang.IndexOutOfBoundsException ex) {
				throw new OOoException("Cannot find row " + row+" column "+column + " in table " + tableName, ex);
			}
		} else {
			throw new OOoException("No such table "+tableName);
		}
	}

	/**
	 * Inserts a graphic at a bookmark position using a Basic macro based on
	 * the dispatcher.
	 * 
	 * @param bookmarkName
	 *            the name of the bookmark
	 * @param filename
	 *            the absolute filename path
	 * @return the result of the operation
	 * @throws org.vellanix.OOoException
	 */
	public Object insertGraphicAtBookmark(String bookmarkName, String filename)
			throws OOoException {
		Object result = null;

		try {
			// The "&amp;" is turned into "&" by executeMacro; the library is looked up at
			// application level, not in the document.
			result = executeMacro(
					"rbeooo.Graphic.insertGraphicAtBookmarkUsingDispatcher?language=Basic&amp;location=application",
					new Object[] { xTextDocument, bookmarkName, filename });
		} catch (Exception e) {
			throw new OOoException(
					"Could not load library rbeooo or execute macro "
							+ "rbeooo.Graphic.insertGraphicAtBookmark" + " for: "
							+ bookmarkName + " url " + filename, e);
		}
		return result;
	}
}
