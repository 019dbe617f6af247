/*
 * Checked exception with a fixed message and no cause.
 */
package com.evvera;

public class ConnectionPoolException extends Exception {
	ConnectionPoolException() {
		super("too connection");
	}

	private static final long serialVersionUID = 1L;
}
