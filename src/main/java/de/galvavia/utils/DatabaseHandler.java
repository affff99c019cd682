package de.galvavia.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * DatabaseHandler.java
 * This class holds one JDBC connection (autocommit on) and runs statements on it.
 * Statements and result sets are scroll-insensitive, so callers may use <code>first()</code> and <code>beforeFirst()</code>.
 *
 */

public class DatabaseHandler {

	private Connection connection;

	/**
	 * Loads the driver and connects to the database.
	 * @param data driver, URL, user and password
	 */
	public DatabaseHandler(DatabaseConnectionData data) throws ClassNotFoundException, SQLException
	{
		Class.forName(data.getDatabaseDriver());
		connection = DriverManager.getConnection(data.getDatabaseUrl(), data.getDatabaseUser(), data.getDatabasePw());
		connection.setAutoCommit(true);
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException
	{
		return connection.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
	}

	/**
	 * Runs a query; close the result with <code>closeStatement</code>.
	 */
	public ResultSet executeSelect(String sql) throws SQLException
	{
		Statement stmt = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		try
		{
			return stmt.executeQuery(sql);
		}
		catch (SQLException e)
		{
			stmt.close();
			throw e;
		}
	}

	/**
	 * Runs an insert, update, delete or DDL statement.
	 * @return the number of rows changed
	 */
	public int executeDml(String sql) throws SQLException
	{
		Statement stmt = connection.createStatement();
		try
		{
			return stmt.executeUpdate(sql);
		}
		finally
		{
			stmt.close();
		}
	}

	/**
	 * Runs several statements as one batch; blank statements (e.g. after the last <code>;</code> of a file) are skipped.
	 */
	public int[] executeDml(String[] sql) throws SQLException
	{
		Statement stmt = connection.createStatement();
		try
		{
			for (String s : sql)
				if (s.trim().length() > 0)
					stmt.addBatch(s);
			return stmt.executeBatch();
		}
		finally
		{
			stmt.close();
		}
	}

	/**
	 * Closes the result set and the statement that created it.
	 */
	public void closeStatement(ResultSet rs)
	{
		try
		{
			Statement stmt = rs.getStatement();
			rs.close();
			if (stmt != null && !(stmt instanceof PreparedStatement))
				stmt.close();
		}
		catch (SQLException e)
		{
			// nothing left to close
		}
	}

	/**
	 * @return true if the connection is open and valid
	 */
	public boolean isDbConnectionsAlive() throws SQLException
	{
		return connection != null && !connection.isClosed() && connection.isValid(5);
	}

	public void closeDatabaseConnection() throws SQLException
	{
		connection.close();
	}
}
