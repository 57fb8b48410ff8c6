/*
 * Sample screen that lists five fixed test downloads and keeps the list in step with download
 * events from the base class. Progress goes straight to the adapter for the matching URL, while
 * finish and error both rebind the same list and redraw the rows.
 */
package com.galleren.myvideo.downloadmodule;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.galleren.myvideo.download.model.DownloadItemTest;

import java.util.ArrayList;

public class MainActivity extends DownloadBaseActivity implements View.OnClickListener {
	public static String Tag = MainActivity.class.getSimpleName();
	ListView listView;
	MyDownloadVideoChapterEditorAdapter downloadVideoChapterAdapter;
	ArrayList<DownloadItemTest> arrayList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate registers the download listeners before the adapter exists; their
		// messages are handled on this same main thread only after onCreate returns, so the
		// adapter is set by then.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		listView = (ListView) findViewById(R.id.list_view);


		arrayList = new ArrayList<DownloadItemTest>();
		arrayList.add(new DownloadItemTest("http://stream2.videohost.example/knowledgefiles/mtk/videos/201508/565da31678cea013beb3f22260cb5e83_135809457_s.mp4"));
		arrayList.add(new DownloadItemTest("http://img.daimg.com/uploads/allimg/120525/3-120525102335V5.jpg"));
		arrayList.add(new DownloadItemTest("http://stream2.videohost.example/knowledgefiles/mtk/videos/201508/4c73ffe2f68628f545e2f222608d1a69_135708645.mp4"));
		arrayList.add(new DownloadItemTest("http://stream2.videohost.example/knowledgefiles/mtk/videos/201508/565da31678cea013beb3f22260cb5e83_135809457.mp4"));
		arrayList.add(new DownloadItemTest("http://stream2.videohost.example/knowledgefiles/mtk/videos/201508/f585d9007a2483666b3ef22260ec8305_135926442.mp4"));

		downloadVideoChapterAdapter = new MyDownloadVideoChapterEditorAdapter(this, arrayList);
		listView.setAdapter(downloadVideoChapterAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {

	}


	@Override
	public void updateProgress(String downloadUrl, long downloadedSize, long totalSize) {
		// Progress is passed through unchanged; totalSize is the database value the base class
		// attached.
		if (downloadVideoChapterAdapter != null) {
			downloadVideoChapterAdapter.updateDownloadingStatus(downloadUrl, downloadedSize, totalSize);
		}

	}

	@Override
	public void onFinish(String downloadUrl) {
		onRefrshAdapterUI();

	}

	@Override
	public void onError(String downloadUrl, String exception) {
		onRefrshAdapterUI();

	}

	@Override
	public void onRefrshAdapterUI() {
		// The same arrayList instance is set again, then notifyDataSetChanged makes the ListView
		// rebuild its visible rows.
		downloadVideoChapterAdapter.setmListData(arrayList);
		downloadVideoChapterAdapter.notifyDataSetChanged();

	}


}
