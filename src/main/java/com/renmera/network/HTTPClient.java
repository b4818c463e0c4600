package com.renmera.network;

/**
 * The client a {@link Request} reports to when it ends; requests run without one unless
 * {@link Request#setClient} hands it in.
 */
public class HTTPClient {

	void finishRequest(String tag) {
	}
}
