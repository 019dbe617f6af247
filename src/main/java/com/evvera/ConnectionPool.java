/*
 * Hands out free MySQL connections to the evvera_www database, opening new ones up to MAX; release
 * puts a connection back for the next caller.
 */
package com.evvera;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.LinkedList;

public class ConnectionPool {
	static final int MAX = 32;
	LinkedList<Connection> free = new LinkedList<Connection>();
	int opened = 0;

	public synchronized Connection getConnection() throws Exception {
		if (!free.isEmpty()) {
			return free.removeFirst();
		}
		if (opened >= MAX) {
			throw new ConnectionPoolException();
		}
		Class.forName("com.mysql.jdbc.Driver");
		Connection conn = DriverManager.getConnection(
				"jdbc:mysql://localhost:3306/evvera_www", "root", "<DB_PASSWORD>");
		opened++;
		return conn;
	}

	public synchronized void release(Connection conn) {
		if (conn != null) {
			free.addFirst(conn);
		}
	}
}
