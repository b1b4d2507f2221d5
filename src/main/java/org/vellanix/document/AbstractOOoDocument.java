package org.vellanix.document;

import com.sun.star.beans.PropertyValue;
import com.sun.star.frame.XStorable;
import com.sun.star.io.IOException;
import com.sun.star.lang.XComponent;
import com.sun.star.script.provider.XScript;
import com.sun.star.script.provider.XScriptProvider;
import com.sun.star.script.provider.XScriptProviderSupplier;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.util.CloseVetoException;
import com.sun.star.util.XCloseable;

import java.io.File;

import org.vellanix.OOoException;
import org.vellanix.OOoFileFormat;

public class AbstractOOoDocument implements OOoDocument {

	protected XComponent xComponent;

	/**
	 * Saves the Document using the given filter and stores it into file.
	 * 
	 * @param format
	 *            the target file format.
	 * @param file
	 *            the full qualified absolute target filename in URL notation.
	 * @throws org.vellanix.OOoException
	 */
	public void save(OOoFileFormat format, String file) throws OOoException {
		// The format's filter name picks the export type; "Overwrite" true replaces an existing
		// target file instead of failing.
		XStorable xStore = (XStorable) UnoRuntime.queryInterface(
				XStorable.class, xComponent);
		PropertyValue[] storeProps = new PropertyValue[2];

		storeProps[0] = new PropertyValue();
		storeProps[0].Name = "FilterName";
		storeProps[0].Value = format.getOooFilterName();

		storeProps[1] = new PropertyValue();
		storeProps[1].Name = "Overwrite";
		storeProps[1].Value = new Boolean(true);

		try {
			// storeToURL writes a copy to the URL and leaves the document's own location
			// unchanged. A UNO IOException is wrapped with its message in OOoException.
			xStore.storeToURL(file, storeProps);
		} catch (IOException ex) {
			throw new OOoException("Cannot store document: " + ex.getMessage(),
					ex);
		}
	}

	/**
	 * Saves the Document using the given filter and stores it into file.
	 * 
	 * @param format
	 *            the target file format.
	 * @param targetFile
	 *            the full qualified absolute target filename.
	 * @throws org.vellanix.OOoException
	 */

	public void save(OOoFileFormat format, File targetFile) throws OOoException {
		String url = targetFile.toURI().toASCIIString()
				.replaceFirst("file:/", "file:///");
		save(format, url);
	}

	/**
	 * Saves the Document using the given filter and stores it into file.
	 * 
	 * @param filenameBase
	 *            the base name of the target file (filename without filename
	 *            extension, directory relative or absolute).
	 * @param formats
	 *            the output formats to save to.
	 * @throws org.vellanix.OOoException
	 */
	public void save(String filenameBase, OOoFileFormat... formats)
			throws OOoException {
		// Each format is written to filenameBase plus its extension, e.g. "out" with pdf gives
		// "out.pdf". Empty formats save nothing.
		for (OOoFileFormat outputFormat : formats) {
			File targetFile = new File(filenameBase + "."
					+ outputFormat.getExtension());
			save(outputFormat, targetFile);
		}
	}

	/**
	 * Close this document without saving.
	 * 
	 * @throws org.vellanix.OOoException
	 */
	public void close() throws OOoException {
		// A component without XCloseable yields null and is left open without error.
		XCloseable doc = (XCloseable) UnoRuntime.queryInterface(
				XCloseable.class, xComponent);
		if (doc != null) {
			// close without delivering ownership to a vetoing listener
			try {
				// false keeps ownership here, so a vetoing listener makes this throw rather than
				// take over closing.
				doc.close(false);
			} catch (CloseVetoException ex) {
				throw new OOoException("Cannot close document", ex);
			}
		}
	}

	public Object executeMacro(String macro, Object[] args) throws OOoException {
		XScript macroXScript = null;
		try {
			// Retrieve the script provider supplier interface from the
			// model
			XScriptProviderSupplier xScriptPS = (XScriptProviderSupplier) UnoRuntime
					.queryInterface(XScriptProviderSupplier.class, xComponent);

			// Get the script provider for the document model.
			XScriptProvider xScriptProvider = xScriptPS.getScriptProvider();

			// Create the script URI
			String scriptURI = "vnd.sun.star.script:"
					+ macro.replaceAll("&amp;", "&");

			// Escaped ampersands were turned back into "&", e.g.
			// "m?language=Basic&amp;location=application" becomes
			// "vnd.sun.star.script:m?language=Basic&location=application".
			macroXScript = xScriptProvider.getScript(scriptURI);
			// The one-slot arrays only receive out-parameters; they are discarded.
			return macroXScript.invoke(args, new short[1][1], new Object[1][1]);

		} catch (Exception e) {
			// Every failure, including runtime ones such as a missing provider, is reported as
			// OOoException.
			throw new OOoException("Could not execute macro " + macro, e);
		}

	}
}
