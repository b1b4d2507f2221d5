package org.vellanix;

/**
 * The formats a document can be saved to: the office's filter name and the file name extension.
 */
public enum OOoFileFormat {

	ODT("writer8", "odt"),
	/**
	 * Each PDF entry names its own application's export filter, yet both write the pdf extension.
	 */
	WRITER_PDF("writer_pdf_Export", "pdf"),
	DOC("MS Word 97", "doc"),
	ODS("calc8", "ods"),
	CALC_PDF("calc_pdf_Export", "pdf"),
	XLS("MS Excel 97", "xls");

	private final String oooFilterName;
	private final String extension;

	private OOoFileFormat(String oooFilterName, String extension) {
		this.oooFilterName = oooFilterName;
		this.extension = extension;
	}

	/**
	 * @return the office's filter name, passed as FilterName when storing
	 */
	public String getOooFilterName() {
		return oooFilterName;
	}

	/**
	 * @return the file name extension, without the dot
	 */
	public String getExtension() {
		return extension;
	}
}
