package de.galvavia.utils.importer;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Test;

import de.galvavia.utils.importer.xml.Config;

public class XMLFileDataImporterTest {

	@Test
	public void mainFillsTablesFromExampleFileAndPostProcesses() throws Exception
	{
		try (Connection conn = DriverManager.getConnection(Config.getString("database.path")))
		{
			// the pre-processing SQL makes the tables again
			conn.createStatement().execute("DROP TABLE IF EXISTS publication, author");
			XMLFileDataImporter.main(new String[0]);
			ResultSet rs = conn.createStatement().executeQuery(
				"SELECT xml_key, type, mdate, year, authors, title FROM publication ORDER BY xml_key");
			StringBuilder rows = new StringBuilder();
			while (rs.next())
				rows.append(rs.getString(1)).append(' ').append(rs.getString(2)).append(' ').append(rs.getString(3))
					.append(' ').append(rs.getInt(4)).append(' ').append(rs.getInt(5)).append('\n');
			assertEquals("conf/vldb/BergerKW04 inproceedings 2004-09-01 2004 3\n"
				+ "journals/dke/BergerK03 article 2003-05-12 2003 2\njournals/dke/BergerW06 article 2006-01-15 2006 2\n"
				+ "journals/is/Keller04 article 2004-02-20 2004 1\njournals/tods/Wolf05 article 2005-06-30 2005 1\n",
				rows.toString());
			rs = conn.createStatement().executeQuery(
				"SELECT GROUP_CONCAT(name ORDER BY name SEPARATOR ', ') FROM author WHERE xml_key = 'conf/vldb/BergerKW04'");
			rs.next();
			assertEquals("Anna Berger, Jonas Keller, Lena Wolf", rs.getString(1));
		}
	}
}
