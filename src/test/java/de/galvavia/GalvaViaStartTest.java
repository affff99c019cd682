/*
 * Starts the platform through the fixture, checks that it comes up with the model "all" and 14
 * mappings, initializes it again with "dblp_acm" (10 mappings), and checks that shutdown leaves it
 * uninitialized.
 */
package de.galvavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GalvaViaStartTest {

	@Test
	public void startSwitchModelAndShutdown() throws Exception
	{
		GalvaViaImpl galvaVia = GalvaViaFixture.start();
		// The finally block shuts the platform down even when an assertion fails, so later tests
		// do not find it still running.
		try
		{
			assertTrue(galvaVia.isInitialized());
			assertEquals("all", galvaVia.getActiveSourceMappingModel());
			assertEquals(14, galvaVia.getAllMappings().length);

			galvaVia.initialize(TestConfig.ini(), "dblp_acm");
			assertEquals("dblp_acm", galvaVia.getActiveSourceMappingModel());
			assertEquals(10, galvaVia.getAllMappings().length);
		}
		finally
		{
			galvaVia.shutdown();
		}
		assertFalse(galvaVia.isInitialized());
	}
}
