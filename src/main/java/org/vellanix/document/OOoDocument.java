/*
 * Declares what a wrapped office document supports: saving to a URL, to a file, or to several
 * formats under one base name, closing without saving, and running a macro.
 */
package org.vellanix.document;

import java.io.File;

import org.vellanix.OOoException;
import org.vellanix.OOoFileFormat;

public interface OOoDocument {

	public void save(OOoFileFormat format, String file) throws OOoException;

	public void save(OOoFileFormat format, File targetFile) throws OOoException;

	public void save(String filenameBase, OOoFileFormat... formats) throws OOoException;

	public void close() throws OOoException;

	public Object executeMacro(String macro, Object[] args) throws OOoException;
}
