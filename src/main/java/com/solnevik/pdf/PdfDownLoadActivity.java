/*
 * Downloads a study module's file from module.url into the "download" cache directory under
 * module.title, then opens it in BaseViewerActivity with the module passed along. The download
 * runs in an AsyncTask behind a progress dialog that cannot be cancelled. The target path is
 * checked to stay inside the cache directory, and a failure in the background is returned as the
 * task's result and shown as a toast before the activity finishes.
 */
package com.solnevik.pdf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.solnevik.entity.StudyModule;
import com.solnevik.util.ExternalStorage;
import com.solnevik.util.LOGGER;

import java.io.File;
import java.io.IOException;

public class PdfDownLoadActivity extends Activity{

	protected ProgressDialog mProgressDialog;
	private StudyModule module;
	private  File fileDir=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so onPostExecute can rebuild the same path that downloadAllAssets wrote to.
		fileDir= ExternalStorage.getSDCacheDir(this, "download");
		module=new StudyModule();
		module=(StudyModule) getIntent().getExtras().getSerializable("STUDYMODULE");
		startDownload(module.url);
	}


	public void startDownload(String pathUrl) {
		new DownloadTask().execute(new String[] {pathUrl});

	}

	protected void showProgress() {
		mProgressDialog = new ProgressDialog(PdfDownLoadActivity.this);
		mProgressDialog.setTitle("请稍等");
		mProgressDialog.setMessage("加载中...");
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	protected void dismissProgress() {
		// Dismissing a dialog whose window is gone can throw IllegalArgumentException, so it is
		// checked and caught; the field is cleared either way.
		if (mProgressDialog != null && mProgressDialog.isShowing() 
				&& mProgressDialog.getWindow() != null) {
			try {
				mProgressDialog.dismiss();
			} catch (IllegalArgumentException ignore) {
				LOGGER.info(ignore);
			}
		}
		mProgressDialog = null;
	}

	private void downloadAllAssets(String url) {
		File fileDir = ExternalStorage.getSDCacheDir(this, "download");
		final File targetFile = new File(fileDir.getPath()+"/"+module.title );
		// A title such as "../x" resolves outside fileDir and is rejected before any download
		// starts.
		if (!isInside(fileDir, targetFile)) {
			throw new IllegalArgumentException("Invalid file name: " + module.title);
		}
		DownloadFile.download(url, targetFile,fileDir);
	}

	private static boolean isInside(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			// The separator is appended so a sibling such as ".../download2/x" does not pass as
			// inside ".../download".
			return targetPath.startsWith(basePath.endsWith(File.separator)
					? basePath : basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}


	public void openPDFReader(String pdfUri) {
		File file = new File(pdfUri);
		// When the file is missing a toast is shown instead; finish below runs in both cases.
		if (file.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
			Bundle b=new Bundle();
			b.putSerializable("STUDYMODULE", module);
			intent.putExtras(b);
			intent.setClass(PdfDownLoadActivity.this, BaseViewerActivity.class);
			startActivity(intent);
		} else {
			Toast.makeText(PdfDownLoadActivity.this, "类型不支持", Toast.LENGTH_SHORT)
			.show();
		}
		finish();
	}


	private class DownloadTask extends AsyncTask<String, Void, Exception> {


			@Override
			protected void onPreExecute() {
				showProgress();
			}

			@Override
			protected Exception doInBackground(String... params) {
				
				String url = params[0];
				try {
					downloadAllAssets(url);
				} catch (Exception e) {
					LOGGER.info(e);
					// Returned rather than thrown so onPostExecute, on the UI thread, can report
					// it.
					return e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Exception result) {
				dismissProgress();
				if (result == null) {
					openPDFReader(fileDir.getPath()+"/"+module.title);
					finish();
				} else {
					Toast.makeText(PdfDownLoadActivity.this, "打开文档失败",
							Toast.LENGTH_LONG).show();
					finish();
				}
			}

	}
}
