package com.syvator.BenzingLiveApp.csslib;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * Class with helper functions for handling streams.
 * 
 * 
 */
public class StreamHelper {

	/**
	 * Convert a {@link java.io.InputStream} to a {@link java.lang.String}.
	 * 
	 * @param stream
	 *            Stream to be converted to a String.
	 * @return Stream represented as a string.
	 */
	public static String convertStreamToString(InputStream stream) {
		// Uses the platform default charset, which may differ from the stream's real encoding.
		return convertStreamToString(stream, Charset.defaultCharset());
	}

	/**
	 * Convert a {@link java.io.InputStream} to a {@link java.lang.String} using the given
	 * charset.
	 * 
	 * @param stream
	 *            Stream to be converted to a String.
	 * @param charset
	 *            Character encoding of the stream.
	 * @return Stream represented as a string.
	 */
	public static String convertStreamToString(InputStream stream, Charset charset) {
        // The reader wraps the caller's stream, so closing it in finally also closes that stream.
        BufferedReader br = new BufferedReader(new InputStreamReader(stream, charset));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = br.readLine()) != null) {
				// readLine strips line endings, so each line is re-terminated with "\n". For
				// example "a\r\nb" becomes "a\nb\n", with a trailing newline even when the input
				// had none.
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			// On a read error the text read so far is returned instead of an exception.
			Log.w(StreamHelper.class, null, e);
		} finally {
			close(br);
		}

		return sb.toString();
	}

	/**
	 * Convert a {@link java.lang.String} to a {@link java.io.InputStream}.
	 * 
	 * @param input
	 *            String to be converted.
	 * @return String represented as a stream.
	 */
	public static InputStream convertStringToStream(String input) {
		return new ByteArrayInputStream(input.getBytes(Charset.defaultCharset()));
	}

	/**
	 * Safe closing of closables.
	 * 
	 * @param closable
	 *            Closable to close.
	 */
	public static void close(Closeable closable) {
		// A null argument is ignored and close failures are only logged, so this can be called
		// from finally blocks without throwing.
		if (closable != null) {
			try {
				closable.close();
			} catch (Exception e) {
				Log.w(StreamHelper.class, "Closing of closable failed!", e);
			}
		}
	}

}
