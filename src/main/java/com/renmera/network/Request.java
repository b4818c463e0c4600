/*
 * Runs one HTTP request on an AsyncTask worker thread and feeds its body to a subclass chunk by
 * chunk. doInBackground calls onStart, opens the connection with the collected headers, method and
 * timeouts, accepts only 200 or 206, and passes each read buffer to onDataRead. It reports back
 * only through publishProgress codes. onProgressUpdate, on the UI thread, turns those codes into
 * listener calls. It tells the client the tag is finished on failure or success, as onCancelled
 * does on cancel, and runs onComplete after success.
 */
package com.renmera.network;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public abstract class Request<T> extends AsyncTask<Object, Object, Object> {
	
	protected static final int 	UPDATE_START 		= 1;
	protected static final int 	UPDATE_PROGRESS 	= 2;
	protected static final int 	UPDATE_FAILURE 		= 3;
	protected static final int 	UPDATE_SUCCESS 		= 4;
	/**
	 * Minimum gap, in milliseconds, between progress callbacks delivered to the listener.
	 */
	protected static final int  UPDATE_PROGRESS_RATE = 500;

	private String tag;
	private String requestURI;
	private int connectionTimeout = 10000;
	private int readTimeout = 20000;
	private String method = "GET";
	private String data;

	protected RequestListener<T> listener;
	private Map<String, String> headers = new HashMap<String, String>();
	private HTTPClient client;
	
	private long lastUpdateProgressTime;
	
	public Request(String tag, String requestURI, RequestListener<T> listener) {
		this.tag = tag;
		this.requestURI = requestURI;
		this.listener = listener;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getTag() {
		return this.tag;
	}

	public String getRequestURI() {
		return this.requestURI;
	}

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public void addHeader(String key, String value) {
		headers.put(key, value);
	}

	public void setData(String data) {
		this.data = data;
		// The length is computed from the same default-charset bytes that doInBackground writes
		// for a POST.
		addHeader("Content-Length", Integer.toString(data.getBytes().length));
	}

	void setClient(HTTPClient client) {
		this.client = client;
	}

	protected boolean onStart() {
		return true;
	}

	protected abstract void onComplete();

	protected abstract void onDataRead(byte[] data, int count) throws IOException;

	@Override
	protected Object doInBackground(Object... params) {
		InputStream inputStream = null;
		HttpURLConnection connection = null;
		
		try {
			if (!onStart()) {
				return null;
			}

			publishProgress(UPDATE_START);
			connection = (HttpURLConnection) new URL(getRequestURI()).openConnection();
			
			connection.setRequestMethod(method);
			for (Map.Entry<String, String> param : headers.entrySet()) {
				connection.setRequestProperty(param.getKey(), param.getValue());
			}
			connection.setConnectTimeout(connectionTimeout);
			connection.setReadTimeout(readTimeout);

			// Only POST sends a body, and it needs setData to have been called first.
			if (method.equals("POST")) {
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(data.getBytes());
				out.flush();
			}
			connection.connect();

			int responseCode = connection.getResponseCode();
			// A 206 is accepted so that ranged resume requests succeed.
			if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_PARTIAL) {
				publishProgress(UPDATE_FAILURE, connection.getResponseCode(), "responseCode != 200 && responseCode != 206", new NullPointerException("responseCode != 200 && responseCode != 206"));
				return null;
			}
			
			long contentLength = connection.getContentLength();
			inputStream = connection.getInputStream();

			byte[] data = new byte[4096];
			int count = 0;
			long total = 0L;
			while ((count = inputStream.read(data)) != -1) {
				// Cancellation is checked once per 4096-byte chunk, so a stalled read still waits
				// until the read timeout.
				if (isCancelled()) {
					inputStream.close();
					return null;
				}
				total += count;
				// getContentLength returns -1 when the length is unknown, and then no progress is
				// published.
				if (contentLength > 0) {
					publishProgress(UPDATE_PROGRESS, total, contentLength);
				}
				onDataRead(data, count);
			}

			publishProgress(UPDATE_SUCCESS);

		} catch (Exception e) {
			e.printStackTrace();
			publishProgress(UPDATE_FAILURE, -1, e.getMessage(), e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return null;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (client != null)
			client.finishRequest(tag);
		listener.onCancel();
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		// The first value is the UPDATE code, parsed from its string form.
		int update = Integer.valueOf(String.valueOf(values[0]));

		switch (update) {
		case UPDATE_START:
			listener.onStart();
			break;
		case UPDATE_PROGRESS:
			// Progress is throttled. With the last delivery at 400 ms, an update at 1000 ms passes
			// (600 > 500) but one at 1300 ms is dropped. The initial value of 0 lets the first
			// update through.
			if (System.currentTimeMillis() - lastUpdateProgressTime > UPDATE_PROGRESS_RATE) {
				long count = 0;
				long contentLength = 1;
				if(values.length == 3){
					count = (Long) values[1];
					contentLength = (Long) values[2];
				}
				listener.onProgress(count, contentLength);
				lastUpdateProgressTime = System.currentTimeMillis();
			}
			break;
		case UPDATE_FAILURE:
			if (client != null)
				client.finishRequest(tag);
			
			NullPointerException exception = new NullPointerException("no exception");
			
			int code = -1;
			// Missing arguments fall back to code -1, the message "null" and a placeholder
			// exception, so onFailure always receives non-null values.
			if(values.length > 1 && values[1] != null){
				code = (Integer) values[1];
			}
			
			String message = "null";
			if(values.length > 2 && values[2] != null){
				message = (String) values[2];
			}
			
			Throwable cause = exception;
			if(values.length > 3 && values[3] != null){
				cause = (Throwable) values[3];
			}
			
			listener.onFailure(code, message, cause);
			break;
			
		case UPDATE_SUCCESS:
			if (client != null)
				client.finishRequest(tag);

			onComplete();
			break;
		}
		super.onProgressUpdate(values);
	}
	
	/**
	 * Restores the initial zero so the next progress update is delivered regardless of the 500 ms
	 * gap.
	 */
	public void resetUpdateProgressTime(){
		lastUpdateProgressTime = 0L;
	}

}
