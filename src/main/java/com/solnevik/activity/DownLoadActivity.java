/*
 * Shows the courses saved for offline viewing, with device storage use and per-course download
 * progress. Course and lesson rows come from DBHelperDao, and each lesson's state comes from the
 * DownloadManager singleton by course id and URL. getLoadingStatus reloads the courses, drops
 * those with no lessons, recomputes each course's counts and status and writes them back; onResume
 * and onFinish both run it. Download callbacks arrive through a listener registered in onCreate
 * and removed in onDestroy, and are posted to mHandler so list updates run on the main thread.
 */
package com.solnevik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solnevik.R;
import com.solnevik.download.adapter.DownLoadAdapter;
import com.solnevik.download.db.DBHelperDao;
import com.solnevik.download.db.DBHelperDaoImp;
import com.solnevik.download.entity.Course;
import com.solnevik.download.entity.CourseWare;
import com.solnevik.util.LOGGER;
import com.solnevik.util.SharedPreferencesUtil;
import com.solnevik.widget.SpringProgressView;
import com.galleren.myvideo.download.DownloadManager;
import com.galleren.myvideo.download.IDownloadManager;
import com.galleren.myvideo.download.model.DownloadException;
import com.galleren.myvideo.download.model.DownloadItem;
import com.galleren.myvideo.download.model.DownloadStatus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownLoadActivity extends BaseActivity {
	private ListView listView;
	private DownLoadAdapter downLoadAdapter;
	/**
	 * Course rows shown by the adapter; getLoadingStatus replaces this list with a fresh database
	 * read and hands the new list to the adapter through updateDates.
	 */
	private List<Course> downLoadList;
	private List<CourseWare> courseWareList;
	private DBHelperDao dbHelperDao;
	private SpringProgressView spView;
	private TextView tv_restore, toolbarTitle;
	private SharedPreferencesUtil spf;
	private LinearLayout ll_download_null;
	
	/**
	 * UI主线程更新的消息
	 */
	private static final int MSG_REFRESH_UI = 0;

	/**
	 * 下载完成消息
	 */
	private static final int MSG_DOWNLOAD_FINISH = 1;

	/**
	 * 下载出错消息
	 */
	private static final int MSG_DOWNLOAD_ERROR = 2;

	/**
	 * 下载Url的key
	 */
	private static final String KEY_URL = "downloadUrl";

	/**
	 * 下载出错的key
	 */
	private static final String KEY_ERROR = "exception";

	/**
	 * 处理下载完成和出错消息的Handler
	 */
	private Handler mHandler = new Handler() {
		// Runs on the looper of the thread that built the activity, the main thread. Every message
		// is dropped while the download manager reports downloads unavailable, so finish callbacks
		// in that state never refresh the list.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!DownloadManager.getInstance(DownLoadActivity.this).isDownloadAvailable()) {
				return;
			}

			switch (msg.what) {
			case MSG_DOWNLOAD_FINISH:
				// 下载完成
				Bundle bundleFinish = msg.getData();
				downloadFinish(bundleFinish);
				break;
			case MSG_DOWNLOAD_ERROR:
				// 错误处理
				Bundle bundleError = msg.getData();
				downloadError(bundleError);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Unpacks the URL posted by the listener's onFinish and passes it on; a message without data
	 * is ignored.
	 */
	public void downloadFinish(Bundle bundle) {
		if (bundle != null) {
			String downloadUrl = bundle.getString(KEY_URL);
			onFinish(downloadUrl);
		}
	}

	public void downloadError(Bundle bundle) {
		if (bundle != null) {
			String downloadUrl = bundle.getString(KEY_URL);
			String exception = bundle.getString(KEY_ERROR);
		}
	}

	/**
	 * 界面刷新listener
	 */
	private IDownloadManager.UserInterfaceRefreshListener mUserInterfaceRefreshListener = new IDownloadManager.UserInterfaceRefreshListener() {
		@Override
		public void onStart(String downloadUrl) {
		}

		// Does no UI work itself: it copies the URL into a message so mHandler handles it on the
		// main thread.
		@Override
		public void onFinish(String downloadUrl) {
			// 完成
			Message message = mHandler.obtainMessage(MSG_DOWNLOAD_FINISH);
			Bundle bundle = new Bundle();
			bundle.putString(KEY_URL, downloadUrl);
			message.setData(bundle);
			mHandler.sendMessage(message);
		}

		@Override
		public void onError(String downloadUrl, DownloadException exception) {
			// 失败
			Message message = mHandler.obtainMessage(MSG_DOWNLOAD_ERROR);
			Bundle bundle = new Bundle();
			bundle.putString(KEY_URL, downloadUrl);
			// The exception is turned into text because the message bundle carries only strings.
			bundle.putString(KEY_ERROR, exception.toString());
			message.setData(bundle);
			mHandler.sendMessage(message);
		}

		@Override
		public void onDelete() {
		}

	};

	/**
	 * Adds one to a course's completeCount for each finished item with that course's id. Then
	 * getLoadingStatus reloads and recounts every course from the database before the adapter
	 * redraws. downloadUrl is not read, so every course is rescanned.
	 */
	public void onFinish(String downloadUrl) {
		List<DownloadItem> items=null;
		for (Course course : downLoadList) {
			 items = DownloadManager.getInstance(this).getDownloadItemsByFlag_id(course.getScID());
			for (DownloadItem downloadItem : items) {
				// 15: 下载完成
				if(downloadItem.getDownloadStatus()==DownloadStatus.STATUS_FINISHED)
				{
					course.setCompleteCount(course.getCompleteCount()+1);
				}
			}
		}
		getLoadingStatus();
		downLoadAdapter.notifyDataSetChanged();
	}

	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_download);
		spf = new SharedPreferencesUtil(this);
		spf.putString("htmlBackSaveIntentUrl", "");
		listView = (ListView) findViewById(R.id.downList);
		tv_restore = (TextView) findViewById(R.id.store);
		toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		spView = (SpringProgressView) findViewById(R.id.progress);
		ll_download_null=(LinearLayout) findViewById(R.id.download_null);
		
		courseWareList = new ArrayList<>();
		downLoadList = new ArrayList<>();
		dbHelperDao = new DBHelperDaoImp(this);
		downLoadList = dbHelperDao.getAllCourse();
		courseWareList = dbHelperDao.getAllCourseWare();
		// Shows the empty-list panel when the database holds no courses; onResume repeats this
		// check because reloading can remove courses.
		if(downLoadList.isEmpty()){
			ll_download_null.setVisibility(View.VISIBLE);
		}else{
			ll_download_null.setVisibility(View.GONE);
		}
		downLoadAdapter = new DownLoadAdapter(this, downLoadList);
		listView.setAdapter(downLoadAdapter);
		toolbarTitle.setText("缓存");
		// 记录最近5次点击标题的时间
		final long[] mHints = new long[5];
        toolbarTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sliding window of the last five click times: each click shifts the array left
				// and stores the newest time last, so mHints[0] is the fifth most recent click.
				// Clicks at 1000, 1200, 1400, 1600 and 1800 ms give 1800 - 1000 = 800, inside
				// 1500. Before five clicks, mHints[0] is still 0 and the test fails.
				System.arraycopy(mHints, 1, mHints, 0, mHints.length - 1);
				mHints[mHints.length - 1] = SystemClock.uptimeMillis();
				if (SystemClock.uptimeMillis() - mHints[0] <= 1500) {
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Course course = downLoadList.get(position);
				// 7: 已完成, 4: 下载中
				if(course.getStatus() != 7) course.setStatus(4);
				courseWareList = dbHelperDao.getall(course.getScID());
				Intent intent=new Intent(DownLoadActivity.this, DownLoadItemActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", downLoadList.get(position).getCourseName());
				bundle.putSerializable("courselist", (Serializable) courseWareList);
				intent.putExtras(bundle);
				// Request code 101 tags the launch of DownLoadItemActivity; when this activity
				// comes back to the front, onResume reloads all statuses.
				startActivityForResult(intent, 101);
			}
		});
		
		getStore();
		
		// Paired with the removal in onDestroy, so the manager stops calling into this activity
		// once it is gone.
		DownloadManager.getInstance(DownLoadActivity.this).registeUserInterfaceRefreshListener(mUserInterfaceRefreshListener);
    }
	
	private String formatSize(long size) {
		return Formatter.formatFileSize(this, size);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DownloadManager.getInstance(this).unRegisteUserInterfaceRefreshListener(mUserInterfaceRefreshListener);
	}

	
	/**
	 * Reads the data partition with StatFs. Each size is a block count times the block size,
	 * computed as long. With 4096-byte blocks, 1,000,000 in total and 250,000 available, used is
	 * 750,000 blocks: 3.072 GB of a 4.096 GB maximum.
	 */
	public void getStore() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		String memoryAvail = formatSize(availableBlocks * blockSize);
		long totalBlocks = stat.getBlockCount();
		long usedBlocks = totalBlocks - availableBlocks;
		String usedSize = formatSize(usedBlocks * blockSize);
		// Both numbers are in GB (1000 MB to a GB, as the formatter counts), taken from the byte
		// counts, not read back from the formatted text, whose digits and units follow the locale.
		float current = usedBlocks * blockSize / 1e9f;
		float max = totalBlocks * blockSize / 1e9f;
		spView.setCurrentCount(current);
		spView.setCurrent(current);
		spView.setMaxCount( max);
		// Each replaceFirst fills the next ? in the restore string, so the used size must be
		// substituted before the free size.
		tv_restore.setText(getString(R.string.restore).replaceFirst("\\?", usedSize).replaceFirst("\\?", memoryAvail));
	}
	
	
	/**
	 * Recomputes every course from its lessons and stores the result. The loop goes through an
	 * iterator so that a course with no lessons can be deleted from the database and removed from
	 * the list mid-walk without a ConcurrentModificationException. Any exception is logged and
	 * ends the pass, which leaves the remaining courses unchanged.
	 */
	public void getLoadingStatus(){
		downLoadList = dbHelperDao.getAllCourse();
		downLoadAdapter.updateDates(downLoadList);
		listView.setAdapter(downLoadAdapter);

		if (downLoadAdapter != null && downLoadList.size() > 0) {
			try {
				Iterator<Course> iterator = downLoadList.iterator();
				while (iterator.hasNext()) {
					Course course = iterator.next();
					List<CourseWare> coursewareList = dbHelperDao.getall(course.getScID());
					if(coursewareList.size() == 0) {
						dbHelperDao.deleteCourse(course.getScID());
						iterator.remove();
						downLoadAdapter.updateDates(downLoadList);
						continue;
					}
					course.setTotalCount(dbHelperDao.getall(course.getScID()).size());
					//下载中、暂停、等待、完成个数 
					int completeCount = 0,runcount = 0 ,pauseCount = 0,waitCount = 0;
					//已完成文件大小
					long size = 0;
					// 下载状态: 15 完成, 13 暂停, 11 等待, 12 下载中
					for (CourseWare courseware : dbHelperDao.getall(course.getScID())) {
						// Each lesson's download item is fetched from the manager by course id and
						// URL; only finished lessons add their total size.
						if (DownloadManager.getInstance(this).getDownloadItemByDownloadUrl(course.getScID(), courseware.getUrl()).getDownloadStatus() == DownloadStatus.STATUS_FINISHED) {
							completeCount++;
							size += DownloadManager.getInstance(this).getDownloadItemByDownloadUrl(course.getScID(), courseware.getUrl()).getTotalSize();
						}
						if (DownloadManager.getInstance(this).getDownloadItemByDownloadUrl(course.getScID(), courseware.getUrl()).getDownloadStatus() == DownloadStatus.STATUS_PAUSE) {
							pauseCount++;
						}

						if (DownloadManager.getInstance(this).getDownloadItemByDownloadUrl(course.getScID(), courseware.getUrl()).getDownloadStatus() == DownloadStatus.STATUS_PENDING) {
							waitCount++;
						}
						if (DownloadManager.getInstance(this).getDownloadItemByDownloadUrl(course.getScID(), courseware.getUrl()).getDownloadStatus() == DownloadStatus.STATUS_RUNNING) {

							runcount++;
						}
						
					}
					//检查状态: 4 下载中, 5 暂停, 7 完成, 6 等待
					if(runcount>0){
						// The rules are tried in order. Any running lesson gives 4. Otherwise, at
						// least one paused lesson with the rest finished gives 5; requiring a
						// pause lets an all-finished course reach 7. All pending gives 6. With
						// three lessons, 1 paused and 2 finished gives 5, while 2 finished and 1
						// pending matches no rule and keeps the status read from the database.
						course.setStatus(4);
					}else if(pauseCount!=0&&pauseCount + completeCount == dbHelperDao.getall(course.getScID()).size()){
						course.setStatus(5);
					}else if(completeCount == dbHelperDao.getall(course.getScID()).size()){
						course.setStatus(7);
					}else if(waitCount  == dbHelperDao.getall(course.getScID()).size()){
						course.setStatus(6);
					}
					course.setCompleteCount(completeCount);
					// size is the sum of the completed lessons' sizes.
					course.setCompletesize(size);
					// Counts, status and completed size are written back so the database holds
					// what the adapter shows.
					dbHelperDao.updateCourse(course.getScID(), course.getCompleteCount(), course.getStatus(), course.getCompletesize());
					downLoadAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				LOGGER.info(e);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Storage and statuses are refreshed each time the activity returns to the foreground; the
		// empty panel then follows the possibly shortened list.
		getStore();
		getLoadingStatus();
		if(downLoadList.isEmpty()){
			ll_download_null.setVisibility(View.VISIBLE);
		}else {
			ll_download_null.setVisibility(View.GONE);
		}
		downLoadAdapter.notifyDataSetChanged();;
	}
 
}
