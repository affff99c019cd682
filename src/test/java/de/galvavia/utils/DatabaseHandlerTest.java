/*
 * Exercises DatabaseHandler on the database section of the test ini file. A script split on
 * semicolons runs as one batch, a single DELETE reports its row count, and a select result is
 * scrolled back and read twice. Closing the handler must leave no live connection.
 */
package de.galvavia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.ResultSet;
import java.util.Properties;

import org.junit.Test;

import de.galvavia.TestConfig;
import de.galvavia.properties.PropertyIniReader;

public class DatabaseHandlerTest {

	private DatabaseHandler connect() throws Exception
	{
		Properties db = new PropertyIniReader(TestConfig.ini()).getSection("database");
		return new DatabaseHandler(new DatabaseConnectionData(db.getProperty("JDBC-Driver"), db.getProperty("URL"),
			db.getProperty("User"), db.getProperty("Password")));
	}

	@Test
	public void batchFromSplitSqlSkipsBlankPiecesAndSelectIsReadTwice() throws Exception
	{
		DatabaseHandler db = connect();
		try
		{
			String script = "DROP TABLE IF EXISTS test_dbhandler;\nCREATE TABLE test_dbhandler (n INT);\n"
				+ "INSERT INTO test_dbhandler VALUES (1),(2),(3);\n";
			// Splitting on ';' leaves a final piece holding only a line break, which executeDml
			// must accept without failing.
			db.executeDml(script.split(";"));
			// Rows 1, 2 and 3 were inserted, so deleting n = 3 touches exactly one row.
			assertEquals(1, db.executeDml("DELETE FROM test_dbhandler WHERE n = 3"));

			ResultSet rs = db.executeSelect("SELECT n FROM test_dbhandler ORDER BY n");
			int sum = 0;
			while (rs.next())
				sum += rs.getInt(1);
			// beforeFirst and first need a scrollable result set; reading rows 1 and 2 twice gives
			// (1 + 2) * 2 = 6.
			rs.beforeFirst();
			while (rs.next())
				sum += rs.getInt(1);
			assertTrue(rs.first());
			db.closeStatement(rs);
			assertEquals(6, sum);
			db.executeDml("DROP TABLE test_dbhandler");
		}
		finally
		{
			db.closeDatabaseConnection();
		}
		// Checked after the finally block, so the handler must report no live connection once
		// closeDatabaseConnection has run.
		assertFalse(db.isDbConnectionsAlive());
	}
}
