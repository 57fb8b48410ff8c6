/*
 * Shows a PDF, passed as the intent's data URI, in a full-screen viewer and remembers how far the
 * reader got. onCreate builds a decode service, zoom, progress and current-page models and a
 * DocumentView wired to them, opens the document, wraps the view in an inflated layout with a
 * title and back button, then jumps to the saved page. currentPageChanged turns each page change
 * into a shown page number, adds it to reportedPages so lastpageindex is the highest page seen,
 * and posts a delayed toast. onDestroy stores lastpageindex in shared preferences under the
 * module's uid, and any failure while opening shows a toast and finishes the activity.
 */
package com.solnevik.pdf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevik.R;
import com.solnevik.download.db.DBHelperDao;
import com.solnevik.download.db.DBHelperDaoImp;
import com.solnevik.entity.StudyModule;
import com.solnevik.play.studyprocess.StudyProcessHelper;
import com.solnevik.util.LOGGER;
import com.solnevik.util.SharedPreferencesUtil;
import com.poqop.document.DecodeService;
import com.poqop.document.DecodeServiceBase;
import com.poqop.document.DocumentView;
import com.poqop.document.GoToPageDialog;
import com.poqop.document.ViewerPreferences;
import com.poqop.document.events.CurrentPageListener;
import com.poqop.document.events.DecodingProgressListener;
import com.poqop.document.models.CurrentPageModel;
import com.poqop.document.models.DecodingProgressModel;
import com.poqop.document.models.ZoomModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.vudroid.pdfdroid.codec.PdfContext;

@SuppressLint("NewApi")
public class BaseViewerActivity extends Activity implements
	DecodingProgressListener, CurrentPageListener,View.OnClickListener {

	private static final int DIALOG_GOTO = 0;
	private CurrentPageModel currentPageModel;
	private DocumentView documentView;
	private DecodeService decodeService;
	private ViewerPreferences viewerPreferences;
	private Toast pageNumberToast;
	private PDFPageChangeListener pageChangeListener=null;
	private LinearLayout containerView;
	private FrameLayout frameLayout=null;
	private StudyModule module;
	private int lastpageindex = 1;
	private SharedPreferencesUtil spf;
	private DBHelperDao dbHelperDao;
	private StudyProcessHelper studyProcessHelper=null;
	private List<Integer> reportedPages = new ArrayList<Integer>();
	private ImageView img_back;
	private TextView tv_title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView at the end of onCreate, or the
		// framework throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Runs first so decodeService is non-null for the wiring below and for onDestroy even if
		// opening later fails.
		initDecodeService();
		ZoomModel zoomModel = new ZoomModel();
		DecodingProgressModel progressModel = new DecodingProgressModel();
		progressModel.addEventListener(this);
		currentPageModel = new CurrentPageModel();
		currentPageModel.addEventListener(this);
		try {
			documentView = new DocumentView(this,zoomModel,progressModel, currentPageModel);
		} catch (Exception e) {
			LOGGER.info(e);
			Toast.makeText(this, "打开文档失败！", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// Registered here because the listener is the view, which exists only after the
		// constructor above succeeds.
		zoomModel.addEventListener(documentView);
		documentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The service gets its resolver and target view before open is called, and the view gets
		// the service back, so the two refer to each other.
		decodeService.setContentResolver(getContentResolver());
		decodeService.setContainerView(documentView);
		documentView.setDecodeService(decodeService);

		try {
			Thread.sleep(1000);
			decodeService.open(getIntent().getData());
		} catch (Exception e) {
			LOGGER.info(e);
			Toast.makeText(this, "打开文档失败！", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		viewerPreferences = new ViewerPreferences(this);
		this.studyProcessHelper=StudyProcessHelper.getInstance();
		// Order matters: initIntentData sets module, which initView reads for the title, and
		// initView sets containerView, which the next lines use.
		this.frameLayout=createMainContainer();
		frameLayout.addView(documentView);
		initIntentData();
		View v=initView();
		containerView.addView(frameLayout);
		setContentView(v);
		
		try {
			documentView.checkPdf();
			documentView.showDocument();
		} catch (Exception e) {
			LOGGER.info(e);
			Toast.makeText(this, "打开文档失败！", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// Reached only if checkPdf and showDocument both succeed.
		viewerPreferences.addRecent(getIntent().getData());
		if(pageChangeListener!=null){
			pageChangeListener.pageCount(decodeService.getPageCount());
		}
		// Needs spf, dbHelperDao and module, all set by initIntentData above.
		showLastStudyPageIndex();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		// A locked screen pauses the study helper; any other configuration change resumes it.
		if(keyguardManager.inKeyguardRestrictedInputMode()){
		    studyProcessHelper.pause();
		}else{
		    studyProcessHelper.play();
		}
	}
	
	

	/**
	 * Uses sharedPreferences for last study pages, key is uid, val is
	 * last study page
	 */
	protected void saveLastStudyIndex(final int lastpageindex) {
		spf.putInt(module.uid,lastpageindex);
	}


	private void showLastStudyPageIndex() {
		// When the DAO has no study time for this uid, the module is saved first with isUnLine set
		// to 0.
		if(dbHelperDao.getStudyTime(module.uid)==null){
			module.isUnLine=0;
			dbHelperDao.saveStudyModule(module);
		}
		// Defaults to 1, so a module never viewed opens at page 0; a saved 7 goes to index 5.
		lastpageindex = spf.getInt(module.uid, 1);

		if (lastpageindex > 1) {
			documentView.goToPage(lastpageindex - 2);
		} else {
			documentView.goToPage(0);
		}
	}

	private void initIntentData() {
		Intent intent=getIntent();
		module=new StudyModule();
		spf=new SharedPreferencesUtil(getApplicationContext());
		dbHelperDao=new DBHelperDaoImp(getApplicationContext());
		// Replaces the object made above; the intent must carry extras holding a StudyModule under
		// this key.
		module=(StudyModule) intent.getExtras().getSerializable("STUDYMODULE");
	}

	private View initView(){
		View v=this.getLayoutInflater().inflate(R.layout.reader_activity, null);
		containerView=(LinearLayout) v.findViewById(R.id.reader_container);

		tv_title = (TextView) v.findViewById(R.id.title);
		tv_title.setText(module.title);
		img_back = (ImageView) v.findViewById(R.id.back);
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseViewerActivity.this.setResult(RESULT_OK);
				BaseViewerActivity.this.finish();
			}
		});
		return v;
	}
	@Override
	public void onClick(View v) {
		
	}
	public DecodeService createDecodeService() {
		// Called only by initDecodeService, and only while decodeService is null.
		return new DecodeServiceBase(new PdfContext());
	}
	@Override
	protected void onResume() {
		// The helper is fetched, initialised, created and played again on every resume, not once
		// per activity.
		studyProcessHelper=StudyProcessHelper.getInstance();
		studyProcessHelper.init(this, module);
		studyProcessHelper.create(this, module);
		studyProcessHelper.play();
		super.onResume();
	}
	@Override
	protected void onPause() {
		studyProcessHelper.pause();
		super.onPause();
	}
	@Override
	public void decodingProgressChanged(final int currentlyDecoding) {
		runOnUiThread(new Runnable() {
			public void run() {
				// A count of zero decodes in flight is sent as 10000 instead of 0.
				getWindow().setFeatureInt(
						Window.FEATURE_INDETERMINATE_PROGRESS,
						currentlyDecoding == 0 ? 10000 : currentlyDecoding);
			}

		});
	}
	@SuppressLint("HandlerLeak")
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATEPAGEINDEX:
				String pageText=(String) msg.obj;
				pageNumberToast=Toast.makeText(BaseViewerActivity.this, pageText, Toast.LENGTH_SHORT);
				pageNumberToast.setGravity(Gravity.TOP|Gravity.RIGHT, 0, 0);
				pageNumberToast.show();
				break;

			default:
				break;
			}
		}
	};
	private static final int UPDATEPAGEINDEX=2135;
	@Override
	public void currentPageChanged(int pageIndex) {
		
		// Dropping any pending toast and re-posting with a one-second delay means only the last
		// change within a second is shown.
		mhandler.removeMessages(UPDATEPAGEINDEX);
		documentView.getCurrentPage();
		String pageText;
		// Example with 20 pages: index 5 gives page 8, records 6 and shows "6/20"; index 17 gives
		// 20, which equals the count, so it records 20 and shows "20/20".
		if(decodeService.getPageCount()>5){
			int page = (pageIndex + 3> decodeService.getPageCount()) ? decodeService
					.getPageCount() : pageIndex+3 ;
			if(page==decodeService.getPageCount()){
				reportedPages.add(page);
			}else{
				reportedPages.add(page-2);
			}
			// reportedPages only grows, so lastpageindex never moves back when the reader scrolls
			// up.
			lastpageindex = Collections.max(reportedPages);
			if(page>=decodeService.getPageCount()){
				pageText=(page) + "/" + decodeService.getPageCount();
			}else{
				pageText=(page-2) + "/" + decodeService.getPageCount();
			}
			// The listener and the message get page itself, not page - 2, so with index 5 they
			// receive 8 while the toast shows 6.
			pageIndex=page;
		}else{
			// With five or fewer pages the cap uses pageIndex + 3 but the value uses pageIndex +
			// 1. Example: 5 pages, index 2 gives page = 5, not 3.
			int page = (pageIndex + 3> decodeService.getPageCount()) ? decodeService
					.getPageCount() : pageIndex+1 ;
			reportedPages.add(page);
			lastpageindex = Collections.max(reportedPages);
			pageText=(page) + "/" + decodeService.getPageCount();
			pageIndex=page;
		}
		if(pageChangeListener!=null){
			pageChangeListener.pageChange(pageIndex);
		}
		Message msg=new Message();
		msg.what=UPDATEPAGEINDEX;
		msg.obj=pageText;
		msg.arg1=pageIndex;
		mhandler.sendMessageDelayed(msg, 1000);
	}
	/**
	 * 
	 * @return the viewer main container
	 */
	private FrameLayout createMainContainer() {
		return new FrameLayout(this);
	}
	private void initDecodeService() {
		if (decodeService == null) {
			decodeService = createDecodeService();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		// Null when onCreate finished before fetching the helper.
		if (studyProcessHelper!=null) {
			studyProcessHelper.destroy(null);
		}
		// Saved only when the document opened: spf and module are set only after that.
		if (module != null) {
			saveLastStudyIndex(lastpageindex);
		}
		// Non-null here because initDecodeService runs before anything in onCreate can fail.
		decodeService.recycle();
		decodeService = null;
		try {
			// frameLayout is still null if onCreate finished before creating it; the exception is
			// caught and logged.
			frameLayout.removeView(documentView);
		} catch (Exception e) {
			LOGGER.info(e);
		}
		documentView = null;
		super.onDestroy();
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		final Dialog result;
		switch (id) {


		case DIALOG_GOTO:
			// Only DIALOG_GOTO builds a dialog; any other id gets null.
			result = new GoToPageDialog(this,documentView, decodeService);
			break;

		default:
			result = null;
		}
		return result;
	}
}
