/*
 * Holds the four values a JDBC connection needs: driver class name, URL, user and password.
 * DatabaseHandler loads the driver and connects with them. They are set either through the
 * four-argument constructor or through the empty constructor followed by the setters, and no value
 * is checked, so nulls pass through unchanged.
 */
package de.galvavia.utils;

/**
 * DatabaseConnectionData.java
 * This class holds the data needed to connect to a database (driver, URL, user and password).
 *
 */

public class DatabaseConnectionData {

	private String databaseDriver;
	private String databaseUrl;
	private String databaseUser;
	private String databasePw;

	/**
	 * Leaves all four fields null until the setters fill them.
	 */
	public DatabaseConnectionData()
	{
	}

	public DatabaseConnectionData(String driver, String url, String user, String password)
	{
		this.databaseDriver = driver;
		this.databaseUrl = url;
		this.databaseUser = user;
		this.databasePw = password;
	}

	public String getDatabaseDriver() { return databaseDriver; }
	public void setDatabaseDriver(String databaseDriver) { this.databaseDriver = databaseDriver; }
	public String getDatabaseUrl() { return databaseUrl; }
	public void setDatabaseUrl(String databaseUrl) { this.databaseUrl = databaseUrl; }
	public String getDatabaseUser() { return databaseUser; }
	public void setDatabaseUser(String databaseUser) { this.databaseUser = databaseUser; }
	public String getDatabasePw() { return databasePw; }
	public void setDatabasePw(String databasePw) { this.databasePw = databasePw; }
}
