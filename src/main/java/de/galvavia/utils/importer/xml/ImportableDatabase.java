package de.galvavia.utils.importer.xml;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ImportableDatabase {


	/**
	 * The path is not kept; every method takes it again.
	 */
	public ImportableDatabase(String dbPath){
	}

	/**
	 * A failed driver load is only reported and the connection is still attempted; on a
	 * SQLException this returns null.
	 */
	public Connection getConn(String dbPath){
        try {
        // load the configured JDBC driver
        // and register it with the DriverManager
        Class.forName(Config.getString("database.driver")).newInstance();
		} catch (Exception ex) {  // if any error, then report them
			System.err.println("Unable to load driver.");
			ex.printStackTrace();
		}
		// establish the connection
		Connection conn = null;
		try {
			conn = DriverManager.getConnection(dbPath);
		} catch (SQLException ex) { // database errors
			System.out.println("SQLException: " + ex.getMessage());
			System.out.println("SQLState:     " + ex.getSQLState());
			System.out.println("VendorError:  " + ex.getErrorCode());
		}
		return conn;
	}
	
	/**
	 * Numbering starts at 1 and stops at the first missing number, so with part1 and part3 only
	 * part1 runs; a statement starting with "!" also ends the list. The first failing statement
	 * stops the rest.
	 */
	public void sqlBulkProcessing(String dbPath, String propfield){
		// execute the configured statements [propfield]1, [propfield]2, ... until one is missing
		try (Connection conn = this.getConn(dbPath);
			Statement stmt = conn.createStatement()){
			String sql = "";
			int num=1;
			while(!Config.getString(propfield+num).startsWith("!")) 
			{
				sql = Config.getString(propfield+num);
				stmt.execute(sql);
				System.out.println(sql);
				num++;
			}
		}// end try 
		catch (SQLException ex) { // database errors
			System.out.println("SQLException: " + ex.getMessage());
			System.out.println("SQLState:     " + ex.getSQLState());
			System.out.println("VendorError:  " + ex.getErrorCode());
		}
	}


	public void doTest(String dbPath){
		// load the configured JDBC driver and register it with the DriverManager
		try {
			Class.forName(Config.getString("database.driver")).newInstance();
		}
		catch (Exception ex) {  // if any error, then report them
			System.err.println("Unable to load driver.");
			ex.printStackTrace();
		}

		try {
			Connection Conn = DriverManager.getConnection(dbPath);

			Statement Stmt = Conn.createStatement();

			// run the configured test query and print the first two columns
			ResultSet RS = Stmt.executeQuery(Config.getString("database.testsql"));

			System.out.println("---------   ----");
			String buffer = "";
			while (RS.next()) {
				buffer = RS.getString(1);
				int i = buffer.length();
				// For values up to 9 characters the second column starts at position 12: a
				// 3-character value gets 5 spaces from substring(1, 6) plus 4 more.
				if ( i < 9 ) {
					// pad short values so that the second column lines up
					buffer = "         ";
					System.out.println(RS.getString(1)+ buffer.substring(1,9-i) + "    " + RS.getString(2));
					continue;
				}
				System.out.println(RS.getString(1)+ "   " + RS.getString(2));
			}
						
			RS.close();
			Stmt.close();
			Conn.close();

		} catch(SQLException ex) {
			System.out.println("SQLException: " + ex.getMessage());
			System.out.println("SQLState:     " + ex.getSQLState());
			System.out.println("VendorError:  " + ex.getErrorCode());
		}

	}

}
