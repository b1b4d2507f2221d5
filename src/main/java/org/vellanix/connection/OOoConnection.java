package org.vellanix.connection;

import com.sun.star.beans.PropertyValue;
import com.sun.star.bridge.XBridge;
import com.sun.star.bridge.XBridgeFactory;
import com.sun.star.comp.helper.Bootstrap;
import com.sun.star.connection.XConnector;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiComponentFactory;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;

import org.vellanix.OOoException;

/**
 * A connection to a running office over its UNO socket; it loads the documents that
 * OOoTextDocument and OOoCalcDocument wrap.
 */
public class OOoConnection {

	private final XBridge bridge;
	private final XComponentLoader componentLoader;

	/**
	 * Connects to the office on localhost, port 2002.
	 * 
	 * @throws org.vellanix.OOoException
	 */
	public OOoConnection() throws OOoException {
		this("localhost", 2002);
	}

	/**
	 * Connects to the office listening for UNO on host and port.
	 * 
	 * @param host
	 *            the office's host name
	 * @param port
	 *            the office's UNO socket port
	 * @throws org.vellanix.OOoException
	 */
	public OOoConnection(String host, int port) throws OOoException {
		// UNO connection string; for example, host localhost and port 2002 give
		// socket,host=localhost,port=2002.
		String description = "socket,host=" + host + ",port=" + port;
		try {
			// The local context only supplies the connector and the bridge factory; no bootstrap
			// settings are passed.
			XComponentContext localContext = Bootstrap.createInitialComponentContext(null);
			XMultiComponentFactory localServiceManager = localContext.getServiceManager();
			XConnector connector = (XConnector) UnoRuntime.queryInterface(XConnector.class,
					localServiceManager.createInstanceWithContext("com.sun.star.connection.Connector", localContext));
			XBridgeFactory bridgeFactory = (XBridgeFactory) UnoRuntime.queryInterface(XBridgeFactory.class,
					localServiceManager.createInstanceWithContext("com.sun.star.bridge.BridgeFactory", localContext));
			// The bridge speaks urp over the socket connection; the empty name makes it an unnamed
			// bridge.
			bridge = bridgeFactory.createBridge("", "urp", connector.connect(description), null);
			XComponentContext remoteContext = (XComponentContext) UnoRuntime.queryInterface(
					XComponentContext.class, bridge.getInstance("StarOffice.ComponentContext"));
			XMultiComponentFactory remoteServiceManager = remoteContext.getServiceManager();
			// The remote Desktop service is the loader every document of this connection goes
			// through.
			componentLoader = (XComponentLoader) UnoRuntime.queryInterface(
					XComponentLoader.class, remoteServiceManager
							.createInstanceWithContext("com.sun.star.frame.Desktop", remoteContext));
		} catch (Exception e) {
			// Any failure, including no office listening, is reported with the connection string.
			throw new OOoException("Cannot connect to the office at " + description, e);
		}
	}

	/**
	 * Loads a document, hidden.
	 * 
	 * @param url
	 *            a file URL, or private:factory/swriter or private:factory/scalc for a new
	 *            document
	 * @return the loaded document
	 * @throws org.vellanix.OOoException
	 */
	public XComponent loadDocument(String url) throws OOoException {
		PropertyValue[] loadProps = new PropertyValue[1];
		loadProps[0] = new PropertyValue();
		// Hidden makes the office load the document without opening a window.
		loadProps[0].Name = "Hidden";
		loadProps[0].Value = Boolean.TRUE;
		XComponent document;
		try {
			// _blank loads into a new frame; 0 means no frame search flags.
			document = componentLoader.loadComponentFromURL(url, "_blank", 0, loadProps);
		} catch (Exception e) {
			throw new OOoException("Cannot load document " + url, e);
		}
		// A null result without an exception still counts as a failed load.
		if (document == null) {
			throw new OOoException("Cannot load document " + url);
		}
		return document;
	}

	/**
	 * Closes the connection by disposing its UNO bridge to the office; other connections stay
	 * open.
	 * 
	 * @throws org.vellanix.OOoException
	 */
	public void close() throws OOoException {
		// Disposing the bridge ends the connection; remote objects obtained through it stop
		// working afterwards.
		try {
			((XComponent) UnoRuntime.queryInterface(XComponent.class, bridge)).dispose();
		} catch (Exception e) {
			throw new OOoException("Cannot close the connection to the office", e);
		}
	}
}
