/*
 * Loads the cacheable items of one course from the server, using the "scid" passed in the intent,
 * and lets the user pick items to download. onCreate binds the views, shows SD card usage and
 * calls getCouseInfo. The network callback posts the response to mHandler, which parses the course
 * and its chapters on the handler's thread and flattens every chapter's items into one list behind
 * the adapter. The click listeners do nothing until that adapter exists. confirmCache then writes
 * the selection and the course to the local database, queues each chosen item with the download
 * manager and closes the screen.
 */
package com.solnevik.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevik.R;
import com.solnevik.download.adapter.DownLoadCacheAdapter;
import com.solnevik.download.db.DBHelperDao;
import com.solnevik.download.db.DBHelperDaoImp;
import com.solnevik.download.entity.Chapter;
import com.solnevik.download.entity.Course;
import com.solnevik.download.entity.CourseWare;
import com.solnevik.download.util.TitledListView;
import com.solnevik.http.RequestCallBack;
import com.solnevik.http.RequestUtils;
import com.solnevik.util.LOGGER;
import com.solnevik.util.Utils;
import com.solnevik.widget.SpringProgressView;
import com.umeng.analytics.MobclickAgent;
import com.galleren.myvideo.download.DownloadManager;
import com.galleren.myvideo.util.SDCardUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownLoadCacheActivity extends Activity {
	
	private TextView tv_cache,tv_restore,tv_itemTitle,tv_selectall;
	private List<Chapter> chapterList;
	private Course course;
	
	private TitledListView listview;
	
	private SpringProgressView spView;
	
	/**
	 * During parsing this briefly holds one chapter's items. After the response is handled it
	 * points at mCourseDatas, the same flat list given to the adapter, so list positions index
	 * into it.
	 */
	private List<CourseWare> courseWareList;
	
	private DownLoadCacheAdapter cacheAdapter;
	private DownloadManager downLoadManager;
	
	private DBHelperDao dbHelperDao;
	/**
	 * Message code that mHandler switches on to recognise the course response.
	 */
	private final int CACHE_INFO=1;
	/**
	 * Collects the items of all chapters in response order. It is created once in onCreate, so
	 * each handled response appends to it.
	 */
	private List<CourseWare> mCourseDatas;
	
	private ImageView img_back;
	/**
	 * Tracks which label the select-all button shows, so the next click either selects or clears
	 * all.
	 */
	private boolean isSelectAll=false;
	/**
	 * Course id read from the launching intent and sent as the only request parameter.
	 */
	private String scid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_courseware_cache);
		listview=(TitledListView)findViewById(R.id.downItemCacheList);
		tv_restore=(TextView)findViewById(R.id.store);
		tv_itemTitle=(TextView)findViewById(R.id.downItemTitle);
		spView=(SpringProgressView)findViewById(R.id.progress);
		tv_selectall=(TextView)findViewById(R.id.selectall);
		tv_cache=(TextView)findViewById(R.id.confirm_cache);
		downLoadManager=DownloadManager.getInstance(getApplicationContext());
		img_back=(ImageView)findViewById(R.id.back);
		dbHelperDao=new DBHelperDaoImp(this);
		mCourseDatas=new ArrayList<CourseWare>();
		scid=getIntent().getStringExtra("scid");
		
		tv_cache.setOnClickListener(mClickListener);
		tv_selectall.setOnClickListener(mClickListener);
		img_back.setOnClickListener(mClickListener);
		tv_itemTitle.setText("缓存");
		
		chapterList=new ArrayList<Chapter>();
		course=new Course();
		// The request is asynchronous, so cacheAdapter and courseWareList stay null until mHandler
		// receives the reply.
		getCouseInfo();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Item clicks can only happen once the adapter is set, and by then courseWareList
				// is the adapter's flat list, so position maps straight to an item.
				CourseWare item = courseWareList.get(position);
				cacheAdapter.appendSelect(item);
					
				// When the last unselected item gets picked by hand, the button switches to its
				// clear-all label and state. Anything less resets it to select-all.
				if (cacheAdapter.getSelectedCount() == courseWareList.size()) {
					tv_selectall.setText("取消全选");
					isSelectAll=true;
				} else {
					tv_selectall.setText("全选");
					isSelectAll=false;
				}
				
				cacheAdapter.notifyDataSetChanged();
			}
		});
		
		SDCardUtil.getInstance(this);
		long available=SDCardUtil.getAvailableBytesForSDCard();
		long total=SDCardUtil.getInstance(this).getTotalBytesForSDCard();
		// Used space is total minus available. For example, 16 GB total with 4 GB free gives 12 GB
		// used, which drives the progress view with total as the maximum.
		spView.setCurrentCount(total-available);
		spView.setCurrent(total-available);
		spView.setMaxCount(total);
		tv_restore.setText("已占用"+ByteConversionGBMBKB(total-available)+",剩余"+ByteConversionGBMBKB(available)+"可用");
	}
	
	/**
	 * Holds the raw body of the latest successful response, written in the request callback.
	 */
	private String result="";
	/**
	 * Picks the largest unit that the size reaches by whole division and formats the value to two
	 * decimals. For example, 1536 bytes gives 1536/1024 = 1, so the result is "1.50KB". 500 bytes
	 * stays as "500Byte", and 0 becomes "0Byte".
	 */
	public static String ByteConversionGBMBKB(long size) {
		int GB = 1024 * 1024 * 1024;
		int MB = 1024 * 1024;
		int KB = 1024;
		DecimalFormat df = new DecimalFormat("0.00");
		String resultSize = "";
		if (size /GB >= 1) {
			resultSize = df.format((double)size/GB) + "GB";
		}
		else if (size / MB >= 1) {
			resultSize = df.format((double)size /MB) + "MB";
		} else if (size / KB >= 1) {
			resultSize = df.format((double)size / KB) + "KB";
		} else {
			resultSize = size + "Byte";
		}
		
		return resultSize;
	}
	public void getCouseInfo()
	{
		RequestUtils utils=new RequestUtils(getApplicationContext());
		Map<String ,String>map=new HashMap<String ,String>();
		map.put("scid", scid);
		utils.getPostRequest(RequestUtils.POST, "http://api.learning-platform.example/es/app/getcachecourse", map, new RequestCallBack() {
			
			@Override
			public void callBackSuccese() {
				// Only the success callback is implemented. The body is passed through mHandler so
				// that parsing and adapter setup happen on the handler's thread rather than the
				// request's.
				result = utils.getResult();
				Message msg = new Message();
				msg.obj = result;
				msg.what = CACHE_INFO;
				mHandler.sendMessage(msg);
			}
		});
	}
	/**
	 * Created with the no-argument constructor while the activity is built, so it runs on the
	 * looper of the thread that constructs the activity.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CACHE_INFO:
				String result = (String) msg.obj;
				Log.e("下载数据",result);
				if (result!=null) {
					try {
						JSONObject json = new JSONObject(result);
						if (json!=null) {
							course.setScID(json.getString("scID"));
							course.setCourseName(json.getString("courseName"));
							course.setLastStudyTime(json.getString("lastStudyTime"));
							course.setImagePath(json.getString("imagePath"));
							course.setLastStudyCoursewareID(json.getString("lastStudyCoursewareID"));
							course.setStudyLimitMode(json.getInt("studyLimitMode"));
							// The server value is stored multiplied by 60, so 5 becomes 300.
							course.setRemainderStudyTimes(json.getInt("remainderStudyTimes")*60);
							course.setIsGlobalStudy(json.getInt("isGlobalStudy"));
							course.setExpirationDate(json.getString("expirationDate"));
							
							JSONArray jsonArray=json.getJSONArray("chapters");
							
							for (int i=0;i<jsonArray.length();i++)
							{
								Chapter chapter=new Chapter();
								chapter.setCoursewareID(jsonArray.getJSONObject(i).getString("coursewareID"));
								chapter.setCoursewaretype(jsonArray.getJSONObject(i).getString("coursewaretype"));
								chapter.setCourswareitemtype(jsonArray.getJSONObject(i).getString("courswareitemtype"));
								chapter.setRoutingNumber(jsonArray.getJSONObject(i).getString("routingNumber"));
								chapter.setScwID(jsonArray.getJSONObject(i).getString("scwID"));
								chapter.setTitle(jsonArray.getJSONObject(i).getString("title"));
								chapter.setChapterCoursewareID(jsonArray.getJSONObject(i).getString("chapterCoursewareID"));
								
								JSONArray arrayCourse=jsonArray.getJSONObject(i).getJSONArray("items");
								// A fresh list per chapter keeps each chapter's items separate in
								// chapter.setItems, while a copy of every item also goes into
								// mCourseDatas.
								courseWareList=new ArrayList<CourseWare>();
								
								for(int j=0;j<arrayCourse.length();j++)
								{
									CourseWare c=new CourseWare();
									c.setStatus(2);
									c.setScID(course.getScID());
									// Total size and file size both come from "fileSize", and
									// current size starts at 0 because nothing has been downloaded
									// yet.
									c.setTotalSize(arrayCourse.getJSONObject(j).getInt("fileSize"));
									c.setCoursewareID(arrayCourse.getJSONObject(j).getString("coursewareID"));
									c.setCoursewaretype(arrayCourse.getJSONObject(j).getString("coursewaretype"));
									c.setCourswareitemtype(arrayCourse.getJSONObject(j).getString("courswareitemtype"));
									c.setUrl(arrayCourse.getJSONObject(j).getString("url"));
									c.setFileSize(arrayCourse.getJSONObject(j).getInt("fileSize"));
									c.setKnowledgeID(arrayCourse.getJSONObject(j).getString("knowledgeID"));
									c.setLastStudyTime(arrayCourse.getJSONObject(j).getString("lastStudyTime"));
									c.setRoutingNumber(arrayCourse.getJSONObject(j).getString("routingNumber"));
									c.setScwID(arrayCourse.getJSONObject(j).getString("scwID"));
									c.setTitle(arrayCourse.getJSONObject(j).getString("title"));
									c.setType(arrayCourse.getJSONObject(j).getString("type"));
									c.setLastStudyCount(arrayCourse.getJSONObject(j).getInt("lastStudyCount"));
									c.setCurrentSize(0);
									c.setChapterCoursewareID(arrayCourse.getJSONObject(j).getString("chapterCoursewareID"));
									// Course-level limits and the chapter title are copied onto
									// each item, so an item carries them when saved on its own.
									c.setChapterName(chapter.getTitle());
									c.setStudyLimitMode(course.getStudyLimitMode());
									c.setExpirationDate(course.getExpirationDate());
									c.setRemainderStudyTimes(course.getRemainderStudyTimes());
									c.setIsGlobalStudy(course.getIsGlobalStudy());
									courseWareList.add(c);
								}
								chapter.setItems(courseWareList);
							    chapterList.add(chapter);	
							    
							    mCourseDatas .addAll(courseWareList);
							}
							course.setChapters(chapterList);
							// The course record starts with zeroed counters. confirmCache later
							// sets the total count to the number of selected items.
							course.setStatus(6);
							course.setTotalCount(0);
							course.setCompleteCount(0);
							course.setCompletesize(0);
							
						}else {
							Toast.makeText(DownLoadCacheActivity.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
						}
						
					} catch (JSONException e1) {
						// A malformed response is only logged. Items parsed before the failure
						// stay in mCourseDatas and are still shown.
						LOGGER.info(e1);
					}
					
					
				}
				// This runs even when the result is null or parsing failed, so the list may be
				// empty. cacheAdapter is never null afterwards.
				courseWareList=mCourseDatas;
			cacheAdapter=new DownLoadCacheAdapter(DownLoadCacheActivity.this, courseWareList);
			listview.setAdapter(cacheAdapter);
				break;
			}
			super.handleMessage(msg);
		}

	};
	
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.selectall:
				
				// If every item is already cached or downloaded, the button only shows a notice
				// and selection state is left unchanged.
				if(cacheAdapter!=null && cacheAdapter.isAllCached()){
					Toast.makeText(getApplicationContext(), "已加入缓存或已下载", Toast.LENGTH_LONG).show();
				}else if(!isSelectAll){
					if(cacheAdapter!=null){
						cacheAdapter.selectAll();
						tv_selectall.setText("取消全选");
						isSelectAll=true;
					}
				}else {
					if(cacheAdapter!=null){
						 cacheAdapter.unSelectAll();
						 tv_selectall.setText("全选");
						 isSelectAll=false;
					 }
				}
				break;
			case R.id.confirm_cache:
				confirmCache();
				break;
			}
		 }
	};
	
	public void confirmCache() {
		
		if(cacheAdapter==null || cacheAdapter.getSelectedCount()==0){
			Toast.makeText(getApplicationContext(), "请选择加入缓存的课程", Toast.LENGTH_SHORT).show();
		}else {
			
			// The cache is cleared before anything is written for the new selection.
			new Utils(this).clearCache();
			if (cacheAdapter.getSelectedDatas() != null) {
				// Selected items are stored under the course id before the course row, and before
				// their download status is updated below.
				dbHelperDao.saveAllCourseWare(cacheAdapter.getSelectedDatas(),course.getScID());
			}
			
			course.setTotalCount(cacheAdapter.getSelectedDatas().size());
			course.setCompleteCount(0);
			course.setCompletesize(0);
			
			// The status saved for this course depends on stored courses. If any stored course has
			// status 4, this one is saved with 6; otherwise, including when none are stored, it is
			// saved with 4. For example, stored statuses [6, 4] give a count of 1, so 6 is saved.
			List<Course> courselist=dbHelperDao.getAllCourse();
			int count=0;
			if(courselist!=null && courselist.size()>=1){
				for(Course c:courselist){
					if(c.getStatus()==4){
						count++;
					}
				}
				if(count>0){
					dbHelperDao.save(course.getScID(), 6, course.getImagePath(), course.getCourseName(), course.getCompleteCount(), course.getTotalCount(), course.getCompletesize(), course.getStudyLimitMode(), course.getExpirationDate(),
							 course.getRemainderStudyTimes(), course.getIsGlobalStudy(), course.getCode(), course.getMessage());
				}else {
					dbHelperDao.save(course.getScID(), 4, course.getImagePath(), course.getCourseName(), course.getCompleteCount(), course.getTotalCount(), course.getCompletesize(), course.getStudyLimitMode(), course.getExpirationDate(),
							 course.getRemainderStudyTimes(), course.getIsGlobalStudy(), course.getCode(), course.getMessage());
				}
			}else{
				dbHelperDao.save(course.getScID(), 4, course.getImagePath(), course.getCourseName(), course.getCompleteCount(), course.getTotalCount(), course.getCompletesize(), course.getStudyLimitMode(), course.getExpirationDate(),
						 course.getRemainderStudyTimes(), course.getIsGlobalStudy(), course.getCode(), course.getMessage());
			}
			
			// For each selected item, the download entry is looked up by course id and URL and
			// queued. Its database row is then updated with that entry's download status and the
			// item's current and total sizes.
			for (CourseWare courseWare : cacheAdapter.getSelectedDatas()) {
				downLoadManager.addProgramTask(downLoadManager.getDownloadItemByDownloadUrl(course.getScID(),courseWare.getUrl()), null);
				dbHelperDao.updateCourseWare(courseWare.getScwID(), downLoadManager.getDownloadItemByDownloadUrl(course.getScID(),courseWare.getUrl()).getDownloadStatus(),
						courseWare.getCurrentSize(), courseWare.getTotalSize());
			}
		
			Toast.makeText(getApplicationContext(), "已加入缓存队列",Toast.LENGTH_SHORT).show();
			// The screen closes right after queuing, so the downloads carry on in the download
			// manager.
			finish();
		}
		
	}	
	@Override
	protected void onResume() {
		super.onResume();
		// Starts the analytics session for this screen. It is paired with the onPause call below.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
