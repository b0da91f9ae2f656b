package com.fenlefen.trace;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Diagnostics through java.util.logging: verbose is FINE, error is SEVERE.
 */
public class Trace {
	private static final Logger LOG = Logger.getLogger("com.fenlefen.trace");

	public static boolean isVerboseEnabled() {
		// True when the effective level, set here or on a parent logger, allows FINE.
		return LOG.isLoggable(Level.FINE);
	}

	public static void verbose(String msg) {
		LOG.fine(msg);
	}

	public static void error(String msg) {
		LOG.severe(msg);
	}
}
