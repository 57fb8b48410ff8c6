/*
 * Popup menu activity whose rows are built from intent extras and App's tab data, then dispatched
 * by row label. Rows come in a fixed order: home, then share, download and complete, each added
 * only when its extra equals "yes". Picking a row finishes other screens held by App, starts
 * another activity, triggers sharing, or posts a completion request. A touch that reaches the
 * activity closes it, and closing through finish plays the fade animation.
 */
package com.solnevik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solnevik.App;
import com.solnevik.R;
import com.solnevik.activity.adapter.MenuAdapter;
import com.solnevik.entity.MenuData;
import com.solnevik.entity.TabData;
import com.solnevik.http.RequestCallBack;
import com.solnevik.http.RequestUtils;
import com.solnevik.util.LOGGER;
import com.solnevik.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 点击菜单时间Dialog
 *
 */


public class DialogActivity extends Activity {
	private List<MenuData> menuLoadList;
	private String scid;
	/**
	 * Empty defaults let the "yes".equals checks treat a missing extra as off.
	 */
	private String isShare="";
	private String isDownload="";
	private String isComplete="";
    private SharedPreferencesUtil spf;
	private RelativeLayout mian_layout;
	public Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
		spf=new SharedPreferencesUtil(this);
		FirstpageActivity.getInstance().init_Dia(this);
		this.mContext=this;
		if(getIntent().getExtras()!=null){
			// isShare becomes null when the extra is missing, which the later "yes".equals check
			// still treats as off.
			isShare=getIntent().getExtras().getString("isShare");
			if(getIntent().getExtras().getString("isDownload")!=null){
				isDownload=getIntent().getExtras().getString("isDownload");
				if("yes".equals(isDownload)){
					// scid is read only when download is offered, and is later forwarded by
					// clickDownload.
					scid=getIntent().getExtras().getString("scid");
				}
			}
			if(getIntent().getExtras().getString("isComplete")!=null){
			   isComplete=getIntent().getExtras().getString("isComplete");
			}
		}
		menuLoadList=new ArrayList<>();
		ListView menuList = (ListView) findViewById(R.id.menuList);
			// With good tab data, a home row is added for each tab whose short name is the home
			// label, so zero or several matches give zero or several rows. With bad data, one
			// fixed home row is used instead.
			if(!App.getInstance().getTabBarDataError()){
				for (int i = 0; i < App.getInstance().getListTabData().size(); i++) {
					if("首页".equals(((TabData) App.getInstance().getListTabData().get(i)).getShortName())){
						MenuData menuData=new MenuData();
						menuData.setMenuName(((TabData) App.getInstance().getListTabData().get(i)).getShortName());
						Drawable drawable =getResources().getDrawable(R.drawable.dialog_home);
						menuData.setMenuPic(drawable);
						menuLoadList.add(menuData);
					}
				}
			}else{
				MenuData menuData=new MenuData();
				menuData.setMenuName("首页");
				Drawable drawable =getResources().getDrawable(R.drawable.dialog_home);
				menuData.setMenuPic(drawable);
				menuLoadList.add(menuData);
			}
		if("yes".equals(isShare)){
			MenuData menuData=new MenuData();
			menuData.setMenuName("分享");
			Drawable drawable =getResources().getDrawable(R.drawable.dialog_share);
			menuData.setMenuPic(drawable);
			menuLoadList.add(menuData);
		}

		if("yes".equals(isDownload)){
			MenuData menuData=new MenuData();
			menuData.setMenuName("下载");
			Drawable drawable =getResources().getDrawable(R.drawable.download_menu);
			menuData.setMenuPic(drawable);
			menuLoadList.add(menuData);
		}
		if("yes".equals(isComplete)){
			MenuData menuData=new MenuData();
			menuData.setMenuName("完成");
			Drawable drawable =getResources().getDrawable(R.drawable.ok_menu);
			menuData.setMenuPic(drawable);
			menuLoadList.add(menuData);
		}
		// Must run before any click, since clickIndex uses mian_layout.
		initView();
		MenuAdapter adapter = new MenuAdapter(this, menuLoadList);
		adapter.updateDates(menuLoadList);
		menuList.setAdapter(adapter);

		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
					// Dispatch is by the row's label string, so the labels set above must match
					// these cases exactly.
					switch (menuLoadList.get(position).getMenuName()){
						case "首页":
							clickIndex();
							break;
						case "完成":
							clickComplete();
							break;
						case "分享":
							// Asks App's registered BaseWebViewActivity to share, then closes the
							// menu.
							App.getInstance().getBaseWebViewActivity().umengShrare();
							finish();
							break;
						case "下载":
							clickDownload();
							break;
						case "打赏":
							clickAReward();//跳入打赏详情页
							break;
						case "点赞":
						default:
							break;
					}
			}
		});

	}
	/**
	 * 点击打赏进入详情页
	 */
	public void clickAReward(){
		Intent intent = new Intent(this,ARewardActivity.class);
		startActivity(intent);
		finish();
	}
	public void clickDownload(){
		startActivity(new Intent(this, DownLoadCacheActivity.class).putExtra("scid",scid));
		finish();
	}
	/**
	 * Finishes each screen App still holds. FirstpageActivity is started with index=yes and a tab
	 * selected only when getInstanceHtmlBack still returns non-null after those finishes.
	 */
	public void clickIndex(){
		if(App.getInstance().getInstanceBaidu()!=null){
			App.getInstance().getInstanceBaidu().finish();
		}
		if(App.getInstance().getInstanceHtmlBack()!=null){
			App.getInstance().getInstanceHtmlBack().finish();
		}
		if(App.getInstance().getInstanceFromH5()!=null){
			App.getInstance().getInstanceFromH5().finish();
		}
		if(App.getInstance().getInstanceHtmlBack()!=null){
			Intent intent = new Intent(DialogActivity.this,FirstpageActivity.class);
			intent.putExtra("index","yes");
			startActivity(intent);
			if(!App.getInstance().getTabBarDataError()){
				FirstpageActivity.getInstance().showRadioButton(spf.getInt("index_tab", 0));
			}else{
				FirstpageActivity.getInstance().showRadioButton(11);
			}
		}
		mian_layout.setBackgroundColor(Color.WHITE);
		finish();
	}
	public void clickComplete(){
		final RequestUtils utils = new RequestUtils(this);
		try {
			Map<String, String> mapParam = new HashMap<String, String>();
			// If getInstanceBaidu returns null, the NullPointerException is caught below, logged,
			// and the dialog still closes.
			mapParam.put("id", App.getInstance().getInstanceBaidu().getUid());
				utils.getPostRequest(1, "http://api.learnhub.example/es/study/comst", mapParam, new RequestCallBack() {
					@Override
					public void callBackSuccese() {
						int code = utils.getCode();
						Log.e("完成按钮code码",code+"");
						String message = utils.getMessage();
						// Code 0 marks the lesson complete on the Baidu screen and shows a success
						// toast; any other code shows the server's message.
						if (code==0) {
							App.getInstance().getInstanceBaidu().setCommitComplete(true);
							Toast.makeText(DialogActivity.this, "当前课时已完成!", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(DialogActivity.this, message, Toast.LENGTH_SHORT).show();
						}
					}
				});
		} catch (Exception e) {
			LOGGER.info(e);
		}
		// The dialog closes right after the request is sent, before the callback runs.
		finish();
	}

    private void initView() {
		mian_layout=(RelativeLayout) findViewById(R.id.mian_layout);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that is not consumed by the list reaches here and closes the menu.
		finish();
		return true;
	}
	//关闭Activity,回进入是效果。
	@Override
	public void finish() {
		// Overriding finish applies the fade transition to every close that goes through finish.
		super.finish();
		overridePendingTransition(R.anim.dialog_alpha_in,R.anim.dialog_alpha_out);
	}
}
