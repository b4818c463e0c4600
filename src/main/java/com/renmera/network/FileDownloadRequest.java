/*
 * Downloads a URL's body into a local file. onStart opens the target stream before the connection
 * is made. Each chunk the base request reads is written through onDataRead, and onComplete closes
 * the file and hands it to the listener. With resume set, bytes already on disk are kept and a
 * range header asks the server for only the remainder.
 */
package com.renmera.network;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileDownloadRequest extends Request<File> {

	private String saveToFile;
	private FileOutputStream output;
	private boolean isResume = false;
	
	public FileDownloadRequest(String tag, String requestURI, String saveToFile, RequestListener<File> listener) {
		super(tag, requestURI, listener);
		this.saveToFile = saveToFile;
	}
	
	public FileDownloadRequest(String tag, String requestURI, String saveToFile, Boolean resume, RequestListener<File> listener) {
		super(tag, requestURI, listener);
		this.saveToFile = saveToFile;
		this.isResume = resume;
	}

	protected boolean onStart() {
		try {
			File file = new File(saveToFile);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			// When resuming, append mode keeps the bytes already written; otherwise any existing
			// file is truncated.
			output = new FileOutputStream(saveToFile, isResume);
			if (isResume) {
				// Continue the download from the bytes already on disk
				if (file.exists() && file.length() > 0) {
					// A 1024-byte partial file yields "bytes=1024-". Because onStart runs before
					// the base class copies headers onto the connection, this header is sent.
					addHeader("RANGE", "bytes=" + file.length() + "-");
				}
			}
			return true;
		} catch (IOException e) {
			publishProgress(UPDATE_FAILURE, -1, e.getLocalizedMessage(), e);
		}
		return false;
	}

	protected void onDataRead(byte[] data, int count) throws IOException {
		output.write(data, 0, count);
	}

	/**
	 * A failed, refused or cancelled download never reaches onComplete, so the stream is closed
	 * here as well once the background work ends.
	 */
	@Override
	protected Object doInBackground(Object... params) {
		try {
			return super.doInBackground(params);
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
				}
			}
		}
	}

	protected void onComplete() {
		try {
			output.flush();
			output.close();
			listener.onSuccess(new File(saveToFile));
		} catch (IOException e) {
			publishProgress( UPDATE_FAILURE, -1, e.getLocalizedMessage(), e);
		}
	}
}
