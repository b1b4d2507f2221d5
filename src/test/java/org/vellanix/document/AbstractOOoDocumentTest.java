/*
 * Tests the save, close and macro behaviour of an office document using a new Calc document for
 * each test. The document is loaded through the connection that OfficeTestBase opens once per
 * class. There is no @After method, so each test closes its document itself.
 */
package org.vellanix.document;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.star.frame.XModel;
import com.sun.star.lang.DisposedException;
import com.sun.star.lang.XComponent;
import com.sun.star.uno.UnoRuntime;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.vellanix.OOoException;
import org.vellanix.OOoFileFormat;
import org.vellanix.OfficeTestBase;
import org.vellanix.document.calc.OOoCalcDocument;

public class AbstractOOoDocumentTest extends OfficeTestBase {

	private XComponent component;
	private OOoCalcDocument document;

	@Before
	public void createDocument() throws OOoException {
		component = connection.loadDocument("private:factory/scalc");
		document = new OOoCalcDocument(component);
	}

	@Test
	public void savesOneFilePerFormatAndCloses() throws Exception {
		// The base path has no extension. Save is expected to append each format's own extension,
		// so the three formats produce sheet.ods, sheet.pdf and sheet.xls.
		File base = new File(Files.createTempDirectory("save").toFile(), "sheet");
		document.save(base.getPath(), OOoFileFormat.ODS, OOoFileFormat.CALC_PDF, OOoFileFormat.XLS);
		document.close();

		for (String extension : new String[] { "ods", "pdf", "xls" }) {
			assertTrue(extension, new File(base.getPath() + "." + extension).length() > 0);
		}
		// After close the component is expected to be disposed, so any call on its model, such as
		// getCurrentController, must throw DisposedException.
		XModel model = (XModel) UnoRuntime.queryInterface(XModel.class, component);
		assertThrows(DisposedException.class, () -> model.getCurrentController());
	}

	@Test
	public void runsAnApplicationMacro() throws OOoException {
		// The argument is a script URI for a Basic macro in the application library. The test
		// expects the product name as the result, and expects an unknown macro to raise
		// OOoException.
		Object productName = document.executeMacro(
				"Tools.Misc.GetProductname?language=Basic&location=application", new Object[0]);
		assertTrue(((String) productName).startsWith("LibreOffice"));
		assertThrows(OOoException.class, () -> document.executeMacro(
				"Tools.Misc.NoSuchMacro?language=Basic&location=application", new Object[0]));
		document.close();
	}
}
