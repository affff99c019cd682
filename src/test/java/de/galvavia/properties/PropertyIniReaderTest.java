/*
 * Writes a throwaway ini file and checks that PropertyIniReader returns each section's keys as
 * Properties. Values keep any further "=" signs, spaces around the first "=" are trimmed, ';' and
 * '#' lines are skipped, and a missing section yields an empty set.
 */
package de.galvavia.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.Properties;

import org.junit.Test;

public class PropertyIniReaderTest {

	@Test
	public void sectionsKeysWithEqualsSignsCommentsAndMissingSection() throws Exception
	{
		File ini = File.createTempFile("galvavia", ".ini");
		ini.deleteOnExit();
		FileWriter w = new FileWriter(ini);
		w.write("; comment\n[database]\nJDBC-Driver = com.mysql.cj.jdbc.Driver\nURL=jdbc:mysql://localhost/x?a=1&b=2\n"
			+ "# comment=no\n\n[scripts]\nScriptDir=./scripts/\n");
		w.close();

		PropertyIniReader reader = new PropertyIniReader(ini.getPath());
		Properties db = reader.getSection("database");
		assertEquals("com.mysql.cj.jdbc.Driver", db.getProperty("JDBC-Driver"));
		assertEquals("jdbc:mysql://localhost/x?a=1&b=2", db.getProperty("URL"));
		// Exactly two keys prove that the comment lines and the blank line added nothing, and that
		// no key leaked in from the scripts section.
		assertEquals(2, db.size());
		assertNull(db.getProperty("ScriptDir"));
		assertEquals("./scripts/", reader.getSection("scripts").getProperty("ScriptDir"));
		// A section absent from the file gives an empty Properties, not null, so callers can query
		// it directly.
		assertTrue(reader.getSection("sources").isEmpty());
	}
}
