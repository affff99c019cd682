package de.galvavia;

/**
 * TestConfig.java
 * The ini file the tests run with: <code>galvavia.ini</code> of the example installation
 * (the working folder of the tests), or the file named by the system property <code>galvavia.ini</code>.
 *
 */

public class TestConfig {

	public static String ini()
	{
		// The relative default is resolved against the working folder, which is the example
		// installation.
		return System.getProperty("galvavia.ini", "galvavia.ini");
	}
}
