/*
 * Wraps a stream and counts the bytes read through both read methods. The count becomes a
 * percentage of the given length, which goes to the listener only when the whole-number percent
 * changes.
 */
package com.syvator.BenzingLiveApp.csslib;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that reports to its listener the percentage read of the given length.
 */
public class ProgressAwareInputStream extends FilterInputStream {

	public interface OnProgressListener {
		void onProgress(int progress, Object extra);
	}

	private final long length;
	private final Object extra;
	private long read;
	/**
	 * -1 lies outside 0..100, so the first count is always reported, even at 0 %.
	 */
	private int lastProgress = -1;
	private OnProgressListener listener;

	public ProgressAwareInputStream(InputStream in, long length, Object extra) {
		super(in);
		this.length = length;
		this.extra = extra;
	}

	public void setOnProgressListener(OnProgressListener listener) {
		this.listener = listener;
	}

	@Override public int read() throws IOException {
		int b = super.read();
		count(b == -1 ? -1 : 1);
		return b;
	}

	@Override public int read(byte[] buffer, int offset, int count) throws IOException {
		int n = super.read(buffer, offset, count);
		count(n);
		return n;
	}

	private void count(int n) {
		if (n > 0) {
			read += n;
		}
		// An unknown length (-1 or 0) gives no percentage.
		if (listener != null && length > 0) {
			// Capped at 100 because more bytes may arrive than the given length; for example, 512
			// of 2048 bytes gives 25.
			int progress = (int) Math.min(100, read * 100 / length);
			if (progress != lastProgress) {
				lastProgress = progress;
				listener.onProgress(progress, extra);
			}
		}
	}

}
