/*
 * Reads the bytes of one BLOB column over JDBC. DB_Messenger bundles the driver class name, the
 * connection settings and a SELECT built from a table, a column and an optional WHERE condition.
 * getBlobBytes runs that query and returns the first non-empty BLOB it finds, or null.
 */
package io;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Database {
	
	public static class DB_Messenger {
		
		public String driver, url, user, password, sql, column;

		public DB_Messenger(String driver, String url, String user, String password, String table, String condition, String column) {
			this.driver = driver;
			this.url = url;
			this.user = user;
			this.password = password;
			// Builds "SELECT <column> FROM <table>", so column "data" and table "files" give
			// "SELECT data FROM files".
			sql = new StringBuilder("SELECT ").append(column).append(" FROM ").append(table).toString();
			// An empty condition leaves the query unfiltered, while "id = 3" appends " WHERE id =
			// 3"; a null condition throws NullPointerException here.
			if (condition.length() > 0)
				sql += " WHERE " + condition;
			this.column = column;
		}
		
		@Override
		public String toString() {
			return new StringBuilder("DRIVER: ").append(driver).append("\nURL: ").append(url).append("\nUSER: ").append(user).append("\nPASSWORD: ").append(password).append("\nSQL: ").append(sql).append("\nCOLUMN: ").append(column).toString();
		}
	}
	
	/**
	 * Loads the driver class by name, connects with autocommit off and scans the rows in order; if
	 * no row holds a non-empty BLOB, or any exception is caught and printed, the result is null.
	 */
	public static byte[] getBlobBytes(DB_Messenger db) {
		Connection conn 			= null;
		Statement stmt 				= null;
		byte[] bytes 				= null;
		try {
			Class.forName(db.driver);
			System.out.println("--- Connecting to the database ---".toUpperCase());
			conn = DriverManager.getConnection(db.url, db.user, db.password);
			// PostgreSQL reads a large object (an oid column) only inside a transaction.
			conn.setAutoCommit(false);
			System.out.println("--- Executing the query ---".toUpperCase());
			stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(db.sql);
			// stop at the first non-empty BLOB
			while (rs.next()) {
				Blob blob = rs.getBlob(db.column);
				if (blob != null && blob.length() > 0) {
					// Blob positions start at 1, so this copies the whole value from its first
					// byte.
					bytes = blob.getBytes(1, (int) blob.length());
					System.out.println("--- The BLOB was found ---".toUpperCase());
					break;
				}
			}
			rs.close();
			stmt.close();
			conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// Each close has its own try, so a failure closing the statement still lets the
			// connection close.
			try {
				stmt.close();
			} catch (Exception e2) {}
			try {
				conn.close();
			} catch (Exception e2) {}
		}
		return bytes;
	}
}
