/*
 * Downloads a URL on the calling thread into a temporary ".part" file in the given directory. Only
 * after the whole body is written does it replace the target with that file by rename, so a failed
 * transfer does not leave a partial target. A failed directory creation, a non-200 status, or a
 * failed read, write, delete or rename is rethrown as UncheckedIOException. The finally block
 * disconnects the connection and deletes any part file still left.
 */
package com.solnevik.pdf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步下载一个文件（在调用者的线程里）。先写到目录里的临时文件，完整下载后再改名为目标文件，
 * 所以失败时不会留下半个文档。失败时抛出 {@link UncheckedIOException}。
 */
public class DownloadFile {

	private static final int TIMEOUT = 15000;

	public static void download(String url, File target, File dir) {
		File part = null;
		HttpURLConnection conn = null;
		try {
			if (!dir.exists() && !dir.mkdirs()) {
				throw new IOException("cannot create " + dir);
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setInstanceFollowRedirects(true);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			part = File.createTempFile("download", ".part", dir);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			// An existing target is deleted first, because renameTo is not relied on to overwrite
			// it.
			if (target.exists() && !target.delete()) {
				throw new IOException("cannot replace " + target);
			}
			if (!part.renameTo(target)) {
				throw new IOException("cannot rename to " + target);
			}
			// Clearing part marks success, so the finally block does not delete the file that now
			// is the target.
			part = null;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (part != null) {
				part.delete();
			}
		}
	}
}
