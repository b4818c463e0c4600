package com.renmera.network;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the tags of the requests it runs; each request reports here when it ends.
 */
public class HTTPClient {

	private final Set<String> running = new HashSet<>();

	void finishRequest(String tag) {
		running.remove(tag);
	}
}
