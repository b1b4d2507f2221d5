/*
 * Parses the XML file named by the first argument, prints it, and passes the parsed document to
 * the text template.
 */
package org.vellanix.standalone;

import java.io.File;

import org.vellanix.document.writer.OOoTextTemplate;
import org.vellanix.helper.Helper;
import org.w3c.dom.Document;

public class Standalone {

	public static void main(String[] args) throws Exception {
		// Needs at least one command-line argument.
		File f=new File(args[0]);
		Document xml=Helper.parseXml(f);
		System.out.println("XML:");
		System.out.println(Helper.output(xml));
		OOoTextTemplate oot=new OOoTextTemplate();
		oot.createTextDocument(xml);
	}

}
