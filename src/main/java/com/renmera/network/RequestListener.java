package com.renmera.network;

/**
 * Callbacks of a {@link Request}, all delivered on the UI thread.
 */
public interface RequestListener<T> {
	void onStart();

	void onProgress(long receivedBytes, long totalBytes);

	void onSuccess(T response);

	void onFailure(int code, String message, Throwable e);

	void onCancel();
}
