/*
 * Shows the courseware items of one course passed in the intent, and lets the user open finished
 * downloads, pause or resume all downloads, and select and delete items. Tapping an item outside
 * edit mode runs a study-limit check against the stored course record before play picks a viewer
 * by file type. The limit can be an expiry date, remaining study time or a remaining count per
 * lesson. Download callbacks (updateProgress, onError, onFinish) update the shared downItemList,
 * the database through dbHelperDao and the adapter. The adapter is built on that same list, so
 * in-place removals followed by notifyDataSetChanged keep the view in step.
 */
package com.solnevik.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevik.App;
import com.solnevik.R;
import com.solnevik.download.adapter.DownLoadItemAdappter;
import com.solnevik.download.db.DBHelperDao;
import com.solnevik.download.db.DBHelperDaoImp;
import com.solnevik.download.entity.CourseWare;
import com.solnevik.entity.StudyModule;
import com.solnevik.pdf.BaseViewerActivity;
import com.solnevik.util.LOGGER;
import com.solnevik.util.SharedPreferencesUtil;
import com.solnevik.util.StudyLimitUtils;
import com.solnevik.widget.ListViewCompat;
import com.solnevik.widget.SpringProgressView;
import com.umeng.analytics.MobclickAgent;
import com.galleren.myvideo.download.DownloadFileUtil;
import com.galleren.myvideo.download.DownloadManager;
import com.galleren.myvideo.download.model.DownloadStatus;
import com.galleren.myvideo.downloadmodule.DownloadBaseActivity;
import com.galleren.myvideo.util.FileEnDecryptManager;
import com.galleren.myvideo.util.SDCardUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 课程课件下载页面
 */

public class DownLoadItemActivity extends DownloadBaseActivity {
    /**
     * Request codes used when starting the media player and the document reader for a result.
     */
    public static final int VIDEO_BACK_REFRESH = 1;
    public static final int DOC_BACK_REFRESH = 2;

    private ListViewCompat listView;                            // 列表控件
    private TextView tv_itemTitle;                              // 标题
    private TextView tv_bottom;
    private TextView tv_restore;
    private TextView tv_edit;
    private TextView tv_selectall;
    private LinearLayout ll_bottom;
    private LinearLayout ll_bottom2;


    /**
     * Filled from the "courselist" extra and handed to the adapter as is; del, onError and the
     * start/stop methods change it in place.
     */
    private List<CourseWare> downItemList;
    private SharedPreferencesUtil spf;
    private DBHelperDao dbHelperDao;

    private DownLoadItemAdappter downLoadItemAdapter;           // 适配器
    /**
     * While false, the next allDownload call takes the pause branch. Each of allDownload, allStart
     * and allStop flips it, so its start value of false makes the first tap of the bottom button
     * pause.
     */
    private boolean isflag = false;                               // 全部开始和暂停按钮的标示
    private SpringProgressView spView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courseware_download);
        // Writes "openDown" = "yes" to shared preferences every time the page is created.
        spf = new SharedPreferencesUtil(App.getAppContext());
        spf.putString("openDown","yes");

        // Stores this activity on the application singleton.
        App.getInstance().setInstanceForDown(this);
        
        listView = (ListViewCompat) this.findViewById(R.id.downItemList);
        tv_restore = (TextView) this.findViewById(R.id.store);
        tv_itemTitle = (TextView) this.findViewById(R.id.downItemTitle);
        tv_bottom = (TextView) this.findViewById(R.id.allstart);

        ll_bottom = (LinearLayout) this.findViewById(R.id.ll_bottom);
        ll_bottom2 = (LinearLayout) this.findViewById(R.id.ll_bottom2);
        dbHelperDao = new DBHelperDaoImp(getApplicationContext());
        downItemList = (List<CourseWare>) getIntent().getSerializableExtra("courselist");
        // The course-info lookup uses the scID of the first item, so it runs only when the list
        // has at least one entry.
        if(downItemList != null && !downItemList.isEmpty()) {
            StudyLimitUtils.getInstance().getCouseInfo(downItemList.get(0).getScID(),
                    getApplicationContext());
        }
        downLoadItemAdapter = new DownLoadItemAdappter(DownLoadItemActivity.this, downItemList);
        listView.setAdapter(downLoadItemAdapter);

        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes downItemList directly, which matches the rows because the
                // adapter shows the same list.
                final CourseWare item = downItemList.get(position);
                // In edit mode a tap only feeds the adapter's selection and never opens a file.
                if (downLoadItemAdapter.getEditMode()) {
                    downLoadItemAdapter.appendSelect(item);
                } else {
                    int downloadStatus = item.getDownloadItem().getDownloadStatus();
                    // Only finished downloads open; a tap on any other status skips straight to
                    // the bottom-label update below.
                    if (downloadStatus == DownloadStatus.STATUS_FINISHED) {
                        String filename = DownloadFileUtil.getDownloadFileNameByUrl(item.getUrl());
                        // The decryptor is set up on the full local path before the file check;
                        // onDestroy clears it.
                        FileEnDecryptManager.getInstance().
                                Initdecrypt(DownloadFileUtil.getDownloadPath() + filename);
                        String path = DownloadFileUtil.getDownloadPath() + filename;
                        File file = new File(path);

                        // The file must exist and must not be exactly 56 bytes long; otherwise the
                        // "file not found" toast shows and nothing opens.
                        if (file.exists()&&file.length()!=56) {
                            // 学习限制模式：0按有效期，1按剩余学习时间，2按课时学习次数
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                            // Each check reads the stored course record again by the item's scID.
                            // A record whose code equals 60101 shows its own message and stops
                            // here.
                            if(dbHelperDao.getallCourse(item.getScID()).getCode() ==60101){
                                Toast.makeText(getApplicationContext(),
                                        ""+dbHelperDao.getallCourse(item.getScID()).getMessage(),
                                        Toast.LENGTH_LONG).show();
                                return;
                            }
                            // Mode 0 compares the expiry date with now. The stored value has its
                            // "T" replaced by a space so it matches the yyyy-MM-dd HH:mm:ss
                            // pattern; a past time shows the expired toast.
                            if(dbHelperDao.getallCourse(item.getScID()).getStudyLimitMode()==0){
                                try {
                                    Log.e("课程过期时间为：",item.getExpirationDate().replace("T"," ")+"");
                                    long time = simpleDateFormat.parse(item.getExpirationDate().replace("T"," ")).getTime();
                                    if(time < new Date().getTime()){
                                        Toast.makeText(getApplicationContext(),
                                                "此课程已过期!",
                                                Toast.LENGTH_LONG).show();
                                    }else{
                                        play(item,path);
                                    }
                                } catch (ParseException e) {
                                    LOGGER.info(e);
                                }
                            }else if(dbHelperDao.getallCourse(item.getScID()).getStudyLimitMode()==1){
                                // Mode 1: remaining study time comes from the course record found
                                // by the item's scID.
                                List<StudyModule> studyModules = dbHelperDao.getAllStudyModule();
                                int time = dbHelperDao.getallCourse(item.getScID()).getRemainderStudyTimes();
                                if(time <=0){
                                    // The member flag is read from the course found through the
                                    // item's scwID, not from the scID record used just above; it
                                    // only picks which of the two toasts shows.
                                    if(dbHelperDao.getallCourse(dbHelperDao.getScID(item.getScwID())).getIsGlobalStudy()==1){
                                        Toast.makeText(getApplicationContext(),
                                                "无法以会员身份学习此课程!",
                                                Toast.LENGTH_LONG).show();
                                    }else{
                                        Toast.makeText(getApplicationContext(),
                                                "此课程已无学习时间!",
                                                Toast.LENGTH_LONG).show();
                                    }
                                    return;
                                }

                                // Play is allowed only if the summed studyTime of modules with
                                // isUnLine == 1 is below the remaining time. Example: modules of
                                // 30 and 20 give 50; remaining 60 plays, remaining 50 is blocked.
                                // A null module list skips this check and plays.
                                if(studyModules != null){
                                    int isStudyTime = 0;
                                    for(StudyModule module : studyModules){
                                        if(module.isUnLine==1){
                                            isStudyTime+= module.studyTime;
                                        }
                                    }
                                    if(isStudyTime >= dbHelperDao.getallCourse(dbHelperDao.getScID(item.getScwID())).getRemainderStudyTimes()){
                                        if(dbHelperDao.getallCourse(dbHelperDao.getScID(item.getScwID())).getIsGlobalStudy()==1){
                                            Toast.makeText(getApplicationContext(),
                                                    "无法以会员身份学习此课程!",
                                                    Toast.LENGTH_LONG).show();
                                        }else{
                                            Toast.makeText(getApplicationContext(),
                                                    "此课程已无学习时间!",
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }else{

                                        play(item,path);
                                    }
                                }else{

                                    play(item,path);
                                }
                            }else if(dbHelperDao.getallCourse(item.getScID()).getStudyLimitMode()==2){
                                // Mode 2 reads the stored courseware record by scwID rather than
                                // the in-memory item, and blocks when its lastStudyCount is zero
                                // or less.
                                CourseWare courseWare = dbHelperDao.getCourseWareByScwId(item.getScwID());
                                if(courseWare.getLastStudyCount() <= 0){
                                    Toast.makeText(getApplicationContext(),
                                            "此课时已无学习次数!",
                                            Toast.LENGTH_LONG).show();
                                    return;
                                }else{
                                    play(item,path);
                                }
                            }else {
                                // Any other mode value plays with no limit check.
                                play(item,path);
                            }


                        } else {
                            Toast.makeText(getApplicationContext(), "播放文件不存在",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                // Runs after every tap, in either mode, and sets the bottom label from the
                // adapter's course status.
                if (downLoadItemAdapter.getCourseStatus()) {

                    tv_bottom.setText("全部开始");
                    downLoadItemAdapter.notifyDataSetChanged();
                } else {
                    tv_bottom.setText("全部暂停");
                    downLoadItemAdapter.notifyDataSetChanged();
                }
            }
        });

        // The bottom button alternates between pausing and resuming everything through
        // allDownload.
        tv_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allDownload();
            }
        });

        tv_edit = (TextView) this.findViewById(R.id.edit);
        tv_selectall = (TextView) this.findViewById(R.id.selectall);
        // Select-all, delete and edit all go through mClickListener, which dispatches on the view
        // id.
        tv_selectall.setOnClickListener(mClickListener);
        this.findViewById(R.id.delete).setOnClickListener(mClickListener);
        tv_edit.setOnClickListener(mClickListener);

        spView = (SpringProgressView) this.findViewById(R.id.progress);
        tv_itemTitle.setText(getIntent().getStringExtra("title"));

        // getInstance is called before the static available-bytes query, in the same order
        // onFinish uses.
        SDCardUtil.getInstance(DownLoadItemActivity.this);
        long avaiSize = SDCardUtil.getAvailableBytesForSDCard();
        long toatlSize = SDCardUtil.getInstance(this).getTotalBytesForSDCard();
        // Used bytes are total minus available; the progress view's maximum is the total, so its
        // fill is the used share.
        spView.setCurrentCount(toatlSize - avaiSize);
        spView.setCurrent(toatlSize - avaiSize);
        spView.setMaxCount(toatlSize);

        // Example: 2147483648 total and 1073741824 available gives "已占用1.00GB,剩余1.00GB可用".
        tv_restore.setText("已占用" + ByteConversionGBMBKB(toatlSize - avaiSize) + ",剩余" + ByteConversionGBMBKB(avaiSize) + "可用");

    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ids with no case here are ignored.
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.selectall:
                    selectAll();
                    break;
                case R.id.edit:
                    edit();
                    break;
                case R.id.delete:
                    del();
                    break;
                case R.id.ll_bottom2:
                    Toast.makeText(DownLoadItemActivity.this,"功能为开放，敬请期待！",Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    public void del(){
        // Three cases by selection size: none shows a toast, all of them clears the course and
        // closes the page, anything else removes just the selected rows.
        if (downLoadItemAdapter.getSelectedCount() == 0) {
            Toast.makeText(this, "请选择删除的视频", Toast.LENGTH_LONG).show();
        } else if (downLoadItemAdapter.getSelectedCount() == downItemList.size()){
            List<CourseWare> sameUrlCourseWares = null;
            for (CourseWare c : downLoadItemAdapter.getSelectedDatas()) {
                // Each selected download is paused before its records and files are removed.
                DownloadManager.getInstance(getApplicationContext()).pauseProgramTask(c.getUrl());
                // deleteFile looks up each selected URL again, so it decides task and file
                // deletion for each item.
                sameUrlCourseWares = dbHelperDao.getCourseWaresByUrl(c.getUrl());
            }
            deleteFile(sameUrlCourseWares);
            // The scID is read from the first list entry, so this must come before
            // downItemList.clear().
            dbHelperDao.deleteAllCourseWare(downItemList.get(0).getScID());
            downItemList.clear();
            downLoadItemAdapter.notifyDataSetChanged();
            // RESULT_OK tells the caller the whole course list was deleted before the page
            // finishes.
            setResult(RESULT_OK);
            finish();
        } else {
            List<CourseWare> sameUrlCourseWares = null;
            for (CourseWare c : downLoadItemAdapter.getSelectedDatas()) {
                DownloadManager.getInstance(getApplicationContext()).pauseProgramTask(c.getUrl());
                sameUrlCourseWares = dbHelperDao.getCourseWaresByUrl(c.getUrl());
                // Removal uses CourseWare equality between the adapter's selection and the list
                // entries.
                downItemList.remove(c);
            }
            // deleteFile walks the adapter's selection again, so it runs after the rows are taken
            // out of the list.
            deleteFile(sameUrlCourseWares);
            downLoadItemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The adapter's selectAll is called once before the count check, once in the chosen branch and
     * once at the end; the label depends on whether every item counts as selected after the first
     * call.
     */
    public void selectAll() {
        downLoadItemAdapter.selectAll();
        if (downLoadItemAdapter.getSelectedCount() == downItemList.size()) {
            downLoadItemAdapter.selectAll();
            tv_selectall.setText("取消全选");
        } else {
            downLoadItemAdapter.selectAll();
            tv_selectall.setText("全选");
        }
        downLoadItemAdapter.selectAll();
    }

    /**
     * Edit mode shows ll_bottom with the delete controls and hides ll_bottom2; leaving edit mode
     * swaps them back and restores the "编辑" label.
     */
    public void edit() {
        if (downLoadItemAdapter.getEditMode()) {
            downLoadItemAdapter.disableEditMode();
            ll_bottom.setVisibility(View.GONE);
            ll_bottom2.setVisibility(View.VISIBLE);
            tv_edit.setText("编辑");
            downLoadItemAdapter.notifyDataSetChanged();
        } else {
            downLoadItemAdapter.enableEditMode();
            ll_bottom.setVisibility(View.VISIBLE);
            ll_bottom2.setVisibility(View.GONE);
            tv_edit.setText("取消");
            downLoadItemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The parameter is overwritten before use, so callers' values have no effect. Example: a URL
     * shared by two courseware records returns a list of size 2, so only this record is deleted
     * and the task and file stay for the other. A null lookup result also takes the record-only
     * branch.
     */
    public void deleteFile(List<CourseWare> sameUrlCourseWares) {
        for (CourseWare c : downLoadItemAdapter.getSelectedDatas()) {
            // 地址只对应一条记录时，才删除下载任务和本地文件
            sameUrlCourseWares = dbHelperDao.getCourseWaresByUrl(c.getUrl());
            if (sameUrlCourseWares!=null && sameUrlCourseWares.size()==1) {
                dbHelperDao.deleteCourseWare(c.getScwID());
                // The download task is removed before the file lookup and delete, both keyed by
                // the item's scID and URL.
                DownloadManager.getInstance(getApplicationContext()).deleteOneProgramTasks(c.getUrl());
                DownloadFileUtil.deleteDownloadFile(DownloadManager.getInstance(
                        getApplicationContext()).
                        getDownloadItemByDownloadUrl(c.getScID(), c.getUrl()));
            } else {
                dbHelperDao.deleteCourseWare(c.getScwID());
            }
        }
    }

    /**
     * The item type picks the viewer. mp4, mp3, jpg, gif and png ignore case. Any other type goes
     * to the document reader.
     */
    public void play(CourseWare item,String path){
        // Audio and video go to the player activity with the local path, start and end points of
        // 0, tracking "1" and ISLOCAL true.
        final Intent intent;
        if("mp4".equalsIgnoreCase(item.getType()) || "mp3".equalsIgnoreCase(item.getType())){
            intent = new Intent(DownLoadItemActivity.this, BaiduPlayerViewActivity.class);
            Bundle b = new Bundle();
            b.putString("title", item.getTitle());
            b.putString("url", path);
            b.putString("uid", item.getScwID());
            b.putInt("sp", 0);
            b.putInt("ep", 0);
            b.putString("istrack","1");
            b.putBoolean("ISLOCAL",true);//判断是否本地文件
            intent.putExtras(b);
            startActivityForResult(intent, VIDEO_BACK_REFRESH);
        }else if("jpg".equalsIgnoreCase(item.getType())||"gif".equalsIgnoreCase(item.getType())
                ||"png".equalsIgnoreCase(item.getType())){
            intent = new Intent(DownLoadItemActivity.this, ImageLoadActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("url","file://"+path);
            bundle.putString("title", item.getTitle());
            bundle.putString("uid", item.getScwID());
            bundle.putString("istrack", "1");
            intent.putExtras(bundle);
            startActivity(intent);
        }else{
            // For documents the item's study-limit fields are copied into a StudyModule that goes
            // to the reader as the "STUDYMODULE" extra.
            StudyModule module = new StudyModule();
            module.title = item.getTitle();
            module.url = path;
            module.uid = item.getScwID();
            module.studyLimitMode = item.getStudyLimitMode();
            module.remainderStudyTimes = item.getRemainderStudyTimes();
            module.isGlobalStudy = item.getIsGlobalStudy();
            module.expirationDate = item.getExpirationDate();
            module.lastStudyCount = item.getLastStudyCount();
            module.istrack = "1";
            openPDFReader(module);
        }
    }
    public void openPDFReader(StudyModule module){
        File file = new File(module.url);
        // A missing file shows the "type not supported" toast instead of opening anything.
        if(file.exists()){
            // The file Uri is carried as data with ACTION_VIEW, but setClass makes
            // BaseViewerActivity the explicit target, so no other app is chosen.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
            Bundle b = new Bundle();
            b.putSerializable("STUDYMODULE", module);
            b.putBoolean("ISLOCAL",true);//判断是否本地文件
            intent.putExtras(b);
            intent.setClass(this, BaseViewerActivity.class);
            startActivityForResult(intent, DOC_BACK_REFRESH);
        }else{
            Toast.makeText(DownLoadItemActivity.this, "类型不支持", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Takes a View so it can act as a click handler; it just closes the page.
     */
    public void onBackPressed(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Clears the decryptor set up when a finished item was opened, before the activity is torn
        // down.
        FileEnDecryptManager.getInstance().clear();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the page resume and pause to the analytics agent so the session is timed.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void updateProgress(String downloadUrl, long downloadedSize, long totalSize) {
        // Progress is matched to a row by download URL inside the adapter.
        downLoadItemAdapter.updateDownloadingStatus(downloadUrl, downloadedSize, totalSize);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onError(String errorUrl, String errorMessage) {
        // Every item whose URL equals errorUrl is marked failed in both its own status and its
        // download item, saved with its current and total sizes, and the adapter is refreshed once
        // per match.
        for (CourseWare c : downItemList) {
            if(c.getUrl().equals(errorUrl)){
                c.setDownloadstatus(DownloadStatus.STATUS_FAILED);
                c.getDownloadItem().setDownloadStatus(DownloadStatus.STATUS_FAILED);
                dbHelperDao.updateCourseWare(errorUrl, c.getDownloadstatus(),c.getCurrentSize(),c.getTotalSize());
                downLoadItemAdapter.notifyDataSetChanged();
                onRefrshAdapterUI();
            }

        }


    }

    @Override
    public void onFinish(String resUrl) {

        // Rows are refreshed first; then storage usage is recomputed, since a finished download
        // has used space.
        onRefrshAdapterUI();

        SDCardUtil.getInstance(DownLoadItemActivity.this);
        long avaiSize = SDCardUtil.getAvailableBytesForSDCard();
        long toatlSize = SDCardUtil.getInstance(this).getTotalBytesForSDCard();
        spView.setCurrentCount(toatlSize - avaiSize);
        spView.setCurrent(toatlSize - avaiSize);
        spView.setMaxCount(toatlSize);

        tv_restore.setText("已占用" + ByteConversionGBMBKB(toatlSize - avaiSize) + ",剩余" + ByteConversionGBMBKB(avaiSize) + "可用");
    }

    @Override
    public void onRefrshAdapterUI() {
        // Resets the adapter data to the same shared list and redraws all rows.
        downLoadItemAdapter.setmDatas(downItemList);
        downLoadItemAdapter.notifyDataSetChanged();
    }

    /**
     * The input is a byte count. It is shown in the largest unit that
     * fits, with two decimals. For example 1536 gives "1.50KB", 1048576 gives "1.00MB" and 500
     * gives "500Byte".
     */
    public static String ByteConversionGBMBKB(long size) {
        // 1073741824 still fits in an int, so none of the three constants overflow.
        int GB = 1024 * 1024 * 1024;//定义GB的计算常量
        int MB = 1024 * 1024;//定义MB的计算常量
        int KB = 1024;//定义KB的计算常量
        DecimalFormat df = new DecimalFormat("0.00");//格式化小数
        String resultSize = "";
        // Integer division picks the unit: 1073741823 bytes is below 1 GB, goes to the MB branch
        // and rounds to "1024.00MB".
        if (size / GB >= 1) {//如果当前Byte的值大于等于1GB
            resultSize = df.format(Math.abs((double) size / GB)) + "GB";//将其转换成GB
        } else if (size / MB >= 1) {//如果当前Byte的值大于等于1MB
            resultSize = df.format(Math.abs((double) size / MB)) + "MB";//将其转换成MB
        } else if (size / KB >= 1) {//如果当前Byte的值大于等于1KB
            resultSize = df.format(Math.abs((double) size / KB)) + "KB";//将其转换成KB
        } else {
            // Negative sizes never reach a unit branch and print raw, for example -2048 gives
            // "-2048Byte"; Math.abs above only affects positive values.
            resultSize = size + "Byte";//显示Byte值
        }
        return resultSize;
    }

    public void allDownload(){
        // The false branch does the same work as allStop and the true branch the same as allStart.
        if(!isflag){
            tv_bottom.setText("全部开始");
            // Every task is paused as a whole and then again one URL at a time.
            DownloadManager.getInstance(this).pauseAllProgramTask();
            for (CourseWare courseWare:downItemList) {
                // Finished items keep their status but are still written back with their sizes.
                if(courseWare.getDownloadItem().getDownloadStatus()!=DownloadStatus.STATUS_FINISHED){
                    courseWare.getDownloadItem().setDownloadStatus(DownloadStatus.STATUS_PAUSE);
                    dbHelperDao.updateCourseWare(courseWare.getUrl(),courseWare.getDownloadItem().getDownloadStatus(),courseWare.getCurrentSize(),courseWare.getTotalSize());
                 }else{
                    dbHelperDao.updateCourseWare(courseWare.getUrl(),courseWare.getDownloadItem().getDownloadStatus(),courseWare.getCurrentSize(),courseWare.getTotalSize());
                }
            }
            for (int i=0;i<downItemList.size();i++){
                DownloadManager.getInstance(this).pauseProgramTask(downItemList.get(i).getUrl());
            }
            downLoadItemAdapter.notifyDataSetChanged();
            isflag = !isflag;
        }else{
            tv_bottom.setText("全部暂停");
            boolean ifstart = false;
            for (CourseWare courseWare:downItemList) {
                if(courseWare.getDownloadItem().getDownloadStatus()!=DownloadStatus.STATUS_FINISHED){
                    // Only the first unfinished item that already has downloaded bytes is started;
                    // every other unfinished item is marked pending. Example: downloaded sizes 0,
                    // 500, 200 give pending, running, pending. If none has bytes, all become
                    // pending and no task starts.
                    if(courseWare.getDownloadItem().getDownloadedSize()>0 && !ifstart){
                        courseWare.getDownloadItem().setDownloadStatus(DownloadStatus.STATUS_RUNNING);
                        DownloadManager.getInstance(this).startProgramTask(courseWare.getUrl());
                        dbHelperDao.updateCourseWare(courseWare.getUrl(),courseWare.getDownloadItem().getDownloadStatus(),courseWare.getCurrentSize(),courseWare.getTotalSize());
                        ifstart = true;
                     }else{
                        courseWare.getDownloadItem().setDownloadStatus(DownloadStatus.STATUS_PENDING);
                        dbHelperDao.updateCourseWare(courseWare.getUrl(),courseWare.getDownloadItem().getDownloadStatus(),courseWare.getCurrentSize(),courseWare.getTotalSize());
                     }
                 }
            }
            downLoadItemAdapter.notifyDataSetChanged();
            // Flips the flag back to false, so the next tap pauses again.
            isflag = isflag?false:true;
        }
    }


    /**
     * Resumes in the same way as the true branch of allDownload, but flips isflag whatever its
     * current value.
     */
    public void allStart(){
        tv_bottom.setText("全部暂停");
        boolean ifstart = false;
        for (CourseWare courseWare:downItemList) {
            if(courseWare.getDownloadItem().getDownloadStatus()!=DownloadStatus.STATUS_FINISHED){
                if(courseWare.getDownloadItem().getDownloadedSize()>0 && !ifstart){
                    courseWare.getDownloadItem().setDownloadStatus(DownloadStatus.STATUS_RUNNING);
                    DownloadManager.getInstance(this).startProgramTask(courseWare.getUrl());
                    dbHelperDao.updateCourseWare(courseWare.getUrl(),courseWare.getDownloadItem().getDownloadStatus(),courseWare.getCurrentSize(),courseWare.getTotalSize());
                    ifstart = true;
                 }else{
                    courseWare.getDownloadItem().setDownloadStatus(DownloadStatus.STATUS_PENDING);
                    dbHelperDao.updateCourseWare(courseWare.getUrl(),courseWare.getDownloadItem().getDownloadStatus(),courseWare.getCurrentSize(),courseWare.getTotalSize());
                 }
             }
        }
        downLoadItemAdapter.notifyDataSetChanged();
        isflag = !isflag;
    }

    /**
     * Pauses in the same way as the false branch of allDownload and flips isflag whatever its
     * current value.
     */
    public void allStop(){
        tv_bottom.setText("全部开始");
        DownloadManager.getInstance(this).pauseAllProgramTask();
        for (CourseWare courseWare:downItemList) {
            if(courseWare.getDownloadItem().getDownloadStatus()!=DownloadStatus.STATUS_FINISHED){
                courseWare.getDownloadItem().setDownloadStatus(DownloadStatus.STATUS_PAUSE);
                dbHelperDao.updateCourseWare(courseWare.getUrl(),courseWare.getDownloadItem().getDownloadStatus(),courseWare.getCurrentSize(),courseWare.getTotalSize());
             }else{
                dbHelperDao.updateCourseWare(courseWare.getUrl(),courseWare.getDownloadItem().getDownloadStatus(),courseWare.getCurrentSize(),courseWare.getTotalSize());
            }
        }
        for (int i=0;i<downItemList.size();i++){
            DownloadManager.getInstance(this).pauseProgramTask(downItemList.get(i).getUrl());
        }
        downLoadItemAdapter.notifyDataSetChanged();
        isflag = !isflag;
    }
}
