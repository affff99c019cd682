package de.galvavia;

import de.galvavia.utils.importer.xmldb.XMLFileDBImporter;

/**
 * GalvaViaFixture.java
 * Starts GalvaVia on the example installation as <code>bin/start.sh</code> does: the example's XML database
 * collection is stored first, then the platform is initialized with the test ini. Call <code>start()</code>
 * in <code>@BeforeClass</code> and <code>shutdown()</code> on the result in <code>@AfterClass</code>
 * (it also shuts the embedded XML database down).
 *
 */

public class GalvaViaFixture {

	public static GalvaViaImpl start() throws Exception
	{
		// Importing first means the GS collection is already filled when GalvaViaImpl initializes
		// with the test ini.
		XMLFileDBImporter.importDocument("importer/xmldb.ini", "galvavia/gs", "data/gs.xml");
		return new GalvaViaImpl(TestConfig.ini());
	}
}
