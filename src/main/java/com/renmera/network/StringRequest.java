package com.renmera.network;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Collects the response body and hands it on as a UTF-8 string.
 */
public class StringRequest extends Request<String> {

	private final ByteArrayOutputStream body = new ByteArrayOutputStream();

	public StringRequest(String tag, String requestURI, RequestListener<String> listener) {
		super(tag, requestURI, listener);
	}

	protected void onDataRead(byte[] data, int count) {
		body.write(data, 0, count);
	}

	protected void onComplete() {
		listener.onSuccess(new String(body.toByteArray(), StandardCharsets.UTF_8));
	}
}
