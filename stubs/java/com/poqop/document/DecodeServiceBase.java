// Stand-in for the poqop/VuDroid PDF viewer's com.poqop.document.DecodeServiceBase: reads the
// document (file or content Uri) and opens it with the codec (PdfContext), which counts its pages.
package com.poqop.document;

import android.content.ContentResolver;
import android.net.Uri;
import android.view.View;

import org.vudroid.pdfdroid.codec.PdfContext;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the whole document into memory and hands the bytes to PdfContext, whose count getPageCount
 * returns; unlike VuDroid's service, it decodes no page into a bitmap.
 */
public class DecodeServiceBase implements DecodeService {

	private final PdfContext codecContext;
	private ContentResolver contentResolver;
	private View containerView;
	private int pageCount;

	public DecodeServiceBase(PdfContext codecContext) {
		this.codecContext = codecContext;
	}

	@Override
	public void setContentResolver(ContentResolver contentResolver) {
		this.contentResolver = contentResolver;
	}

	@Override
	public void setContainerView(View containerView) {
		this.containerView = containerView;
	}

	@Override
	public void open(Uri fileUri) {
		byte[] data;
		try {
			data = read(fileUri);
		} catch (IOException e) {
			throw new RuntimeException("cannot read " + fileUri, e);
		}
		pageCount = codecContext.openDocument(data);
		if (containerView != null) {
			containerView.postInvalidate();
		}
	}

	private byte[] read(Uri uri) throws IOException {
		InputStream in;
		if (uri == null) {
			throw new IOException("no document");
		} else if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
			in = new FileInputStream(uri.getPath());
		} else {
			in = contentResolver.openInputStream(uri);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	@Override
	public int getPageCount() {
		return pageCount;
	}

	@Override
	public void recycle() {
		pageCount = 0;
		containerView = null;
		contentResolver = null;
	}
}
