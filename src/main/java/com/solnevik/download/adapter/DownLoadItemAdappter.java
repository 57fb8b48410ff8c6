/*
 * Shows a list of course downloads as swipeable rows, each with its title, a status line, a size
 * label and a round progress bar. The row data comes from a DownloadManager record, which
 * setmDatas attaches to every course before the rows are drawn. In getView, a row tap pauses or
 * resumes the download and saves the new state through the database helper, and the delete button
 * removes the database row. An edit mode adds a selection set that lives alongside the list.
 * updateDownloadingStatus pushes live progress into the views of the row last drawn as running.
 */
package com.solnevik.download.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnevik.R;
import com.solnevik.download.db.DBHelperDao;
import com.solnevik.download.db.DBHelperDaoImp;
import com.solnevik.download.entity.CourseWare;
import com.solnevik.util.Utils;
import com.solnevik.widget.RoundProgressBar;
import com.solnevik.widget.SlideView;
import com.galleren.myvideo.download.DownloadFileUtil;
import com.galleren.myvideo.download.DownloadManager;
import com.galleren.myvideo.download.model.DownloadStatus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownLoadItemAdappter extends BaseAdapter implements SlideView.OnSlideListener {
    /**
     * Row data; getCount, getItem and getView all index into this list, and the delete click
     * removes from it directly.
     */
    private List<CourseWare> mDatas;
    /**
     * Items checked in edit mode; getView marks a row selected by calling contains on this list,
     * so it relies on CourseWare equality.
     */
    private List<CourseWare> mSelectedDatas;

    /**
     * Reassigned on every getView call; the click listeners capture the final item rather than
     * this field.
     */
    private ViewHolder holder;
    private boolean isEditMode = false;
    private boolean isAllPause = false;

    private Map<String, Integer> positionByUrl = new HashMap<>();
    private DBHelperDao dbHelperDao;
    /**
     * Progress bar of the row most recently drawn in the running state; if several rows are
     * running, the last one bound wins.
     */
    private RoundProgressBar mDownloadingProgressBar;
    /**
     * Size label of that same running row, paired with the progress bar above for live updates.
     */
    private TextView mDownloadingStatusTextView;

    private Context mContext;

    public DownLoadItemAdappter(Context context, List<CourseWare> downItemList) {
        super();
        mContext = context;
        this.mDatas = downItemList;
        this.dbHelperDao = new DBHelperDaoImp(context);
        mSelectedDatas = new ArrayList<CourseWare>();
        // Runs the attach step even for the initial list, so every item has a download record
        // before getView reads it.
        setmDatas(this.mDatas);
    }

    public List<CourseWare> getmDatas() {
        return mDatas;
    }

    /**
     * Does nothing on null. Otherwise it replaces the list and fetches each course's download
     * record from DownloadManager by scID and url. getView and getCourseStatus assume that record
     * is present.
     */
    public void setmDatas(List<CourseWare> mDatas) {
        if (mDatas == null) {
            return;
        }

        this.mDatas = mDatas;

        for (CourseWare courseWare : mDatas) {
            courseWare.setDownloadItem(DownloadManager.getInstance(mContext).getDownloadItemByDownloadUrl(courseWare.getScID(), courseWare.getUrl()));
        }

        notifyDataSetChanged();
    }


    /**
     * Reuses the SlideView and its tagged ViewHolder when Android passes a recycled row. It then
     * rebinds every widget, so no state from a previous item is left behind.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        SlideView slideView = (SlideView) convertView;
        final CourseWare item = mDatas.get(position);
        if (slideView == null) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.activity_courseware_download_item, null);
            slideView = new SlideView(mContext);
            slideView.setContentView(itemView);
            holder = new ViewHolder(slideView);
            slideView.setOnSlideListener(this);
            slideView.setTag(holder);
        } else {
            holder = (ViewHolder) slideView.getTag();
        }
        holder.itemTitle.setText(mDatas.get(position).getTitle());

        // A zero downloaded size hides the size label; any other value shows downloaded/total,
        // e.g. 1536 of 2048 bytes gives "1.50KB/2.00KB".
        if (item.getDownloadItem().getDownloadedSize() == 0) {
            holder.itemSize.setVisibility(View.GONE);
        } else {
            holder.itemSize.setVisibility(View.VISIBLE);
            holder.itemSize.setText(ByteConversionGBMBKB(item.getDownloadItem().getDownloadedSize()) + "/" + ByteConversionGBMBKB(item.getDownloadItem().getTotalSize()));
        }
        // Resets visibility first, because a recycled row may have had the image and bar hidden by
        // the finished branch.
        holder.downloadingImage.setVisibility(View.VISIBLE);
        holder.rProgressBar.setVisibility(View.VISIBLE);
        if (item.getDownloadItem().getDownloadStatus() == DownloadStatus.STATUS_FINISHED) {
            holder.itemStatus.setText("下载完成");
            holder.downloadingImage.setVisibility(View.GONE);
            holder.rProgressBar.setVisibility(View.GONE);
            holder.itemStatus.setTextColor(Color.parseColor("#b0b0b0"));
            // A finished row shows its downloaded size on both sides of the slash instead of the
            // stored total.
            holder.itemSize.setText(ByteConversionGBMBKB(item.getDownloadItem().getDownloadedSize()) + "/" + ByteConversionGBMBKB(item.getDownloadItem().getDownloadedSize()));
        } else if (item.getDownloadItem().getDownloadStatus() == DownloadStatus.STATUS_RUNNING) {
            holder.itemStatus.setText("下载中");
            holder.downloadingImage.setImageResource(R.drawable.btn_cache_2);
            // Remembers this row's views so updateDownloadingStatus can refresh them without a
            // full rebind.
            mDownloadingProgressBar = holder.rProgressBar;
            mDownloadingStatusTextView = holder.itemSize;
            holder.itemStatus.setTextColor(Color.parseColor("#b0b0b0"));
        } else if (item.getDownloadItem().getDownloadStatus() == DownloadStatus.STATUS_PAUSE) {
            holder.itemStatus.setText("暂停中");
            holder.downloadingImage.setImageResource(R.drawable.btn_stop_2);
            holder.itemStatus.setTextColor(Color.parseColor("#b0b0b0"));
        } else if (item.getDownloadItem().getDownloadStatus() == DownloadStatus.STATUS_FAILED) {
            // A failed download is shown as paused in grey when there is no network, and as a red
            // failure when there is.
            if (!new Utils(mContext).isNetworkConnected(mContext)) {
                holder.itemStatus.setText("暂停中");
                holder.itemStatus.setTextColor(Color.parseColor("#b0b0b0"));
            } else {
                holder.itemStatus.setText("下载失败");
                holder.itemStatus.setTextColor(Color.RED);
            }
            holder.downloadingImage.setImageResource(R.drawable.btn_stop_2);
        } else if (item.getDownloadItem().getDownloadStatus() == DownloadStatus.STATUS_PENDING) {
            holder.itemStatus.setText("等待中");
            holder.downloadingImage.setImageResource(R.drawable.btn_wait_2);
            holder.itemStatus.setTextColor(Color.parseColor("#b0b0b0"));
        }

        updateDownloadProgressBar(holder.rProgressBar, item.getDownloadItem().getDownloadedSize(), item.getDownloadItem().getTotalSize());
        // Both views are tagged with the url so that progress updates can check whether a recycled
        // view still belongs to that download.
        holder.rProgressBar.setTag(item.getUrl());
        holder.itemSize.setTag(item.getUrl());
        // Records the url's current position.
        positionByUrl.put(item.getUrl(), position);

        holder.downloadRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts on the status at tap time. Running pauses, paused or failed restarts,
                // pending calls startProgramTaskTop and then pauseAllProgramTask, and finished
                // does nothing.
                if (item.getDownloadItem().getDownloadStatus() == DownloadStatus.STATUS_FINISHED) {
                    //下载完成
                } else if (item.getDownloadItem().getDownloadStatus() == DownloadStatus.STATUS_RUNNING) {
                    //正在下载
                    DownloadManager.getInstance(mContext).pauseProgramTask(item.getDownloadItem().getDownloadUrl());
                    // Saves the status and sizes read from the item's download record right after
                    // the manager call, keyed by scwID.
                    dbHelperDao.updateCourseWare(item.getScwID(), item.getDownloadItem().getDownloadStatus(), item.getDownloadItem().getDownloadedSize(), item.getDownloadItem().getTotalSize());
                } else if (item.getDownloadItem().getDownloadStatus() == DownloadStatus.STATUS_PENDING) {
                    //等待下载
                    DownloadManager.getInstance(mContext).startProgramTaskTop(item.getDownloadItem().getDownloadUrl());
                    DownloadManager.getInstance(mContext).pauseAllProgramTask();
                    dbHelperDao.updateCourseWare(item.getScwID(), item.getDownloadItem().getDownloadStatus(), item.getDownloadItem().getDownloadedSize(), item.getDownloadItem().getTotalSize());
                } else if (item.getDownloadItem().getDownloadStatus() == DownloadStatus.STATUS_PAUSE) {
                    //已暂停
                    DownloadManager.getInstance(mContext).startProgramTask(item.getDownloadItem().getDownloadUrl());
                    dbHelperDao.updateCourseWare(item.getScwID(), item.getDownloadItem().getDownloadStatus(), item.getDownloadItem().getDownloadedSize(), item.getDownloadItem().getTotalSize());
                } else {
                    //下载失败.
                    DownloadManager.getInstance(mContext).startProgramTask(item.getDownloadItem().getDownloadUrl());
                    dbHelperDao.updateCourseWare(item.getScwID(), item.getDownloadItem().getDownloadStatus(), item.getDownloadItem().getDownloadedSize(), item.getDownloadItem().getTotalSize());
                }
                // Rebinds all rows so the status text and icon show the new state.
                DownLoadItemAdappter.this.notifyDataSetChanged();
            }
        });

        holder.selectImg.setSelected(mSelectedDatas.contains(item));
        // In edit mode the row shows its checkbox and is shrunk, closing any swiped-open delete
        // area.
        if (isEditMode) {
            holder.selectImg.setVisibility(View.VISIBLE);
            item.setSlideView(slideView);
            item.getSlideView().shrink();
        } else {
            holder.selectImg.setVisibility(View.GONE);
        }

        holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download task and file are removed only when exactly one database row uses
                // this url; with more rows, other entries still share the file.
                List<CourseWare> list = dbHelperDao.getCourseWaresByUrl(item.getUrl());
                if (list != null && list.size() == 1) {
                    DownloadManager.getInstance(mContext).deleteOneProgramTasks(item.getUrl());
                    /**删除文件*/
                    DownloadFileUtil.deleteDownloadFile(DownloadManager.getInstance(mContext).getDownloadItemByDownloadUrl(item.getScID(), item.getUrl()));
                }
                // 数据库删除
                dbHelperDao.deleteCourseWare(item.getScwID());

                // Removes by object from the same list the adapter displays, then refreshes the
                // view.
                mDatas.remove(item);
                notifyDataSetChanged();
            }
        });
        return slideView;
    }

    /**
     * 字节换算
     */
    public static String ByteConversionGBMBKB(long size) {
        // These are ints; 1024 * 1024 * 1024 still fits, and size stays a long in the divisions.
        int GB = 1024 * 1024 * 1024;//定义GB的计算常量
        int MB = 1024 * 1024;//定义MB的计算常量
        int KB = 1024;//定义KB的计算常量
        DecimalFormat df = new DecimalFormat("0.00");//格式化小数
        // Picks the largest unit the size reaches through integer division: 1536 bytes gives
        // 1536/KB = 1, so it is formatted as "1.50KB", and 500 bytes falls through to "500Byte".
        if (size / GB >= 1) {
            return df.format(Math.abs((double) size / (double) GB)) + "GB";
        } else if (size / MB >= 1) {
            return df.format(Math.abs((double) size / (double) MB)) + "MB";
        } else if (size / KB >= 1) {
            return df.format(Math.abs((double) size / (double) KB)) + "KB";
        } else {
            return size + "Byte";
        }
    }

    /**
     * Caches the widget lookups once per inflated row; the view passed in is the SlideView, and
     * findViewById finds the views inside it.
     */
    private static class ViewHolder {
        private ImageView selectImg;
        private ImageView downloadingImage;
        private RelativeLayout downloadRelative;
        private TextView itemTitle;
        private TextView itemStatus;
        private TextView itemSize;
        private RoundProgressBar rProgressBar;
        private ViewGroup deleteHolder;

        ViewHolder(View view) {
            selectImg = view.findViewById(R.id.select_image);
            downloadingImage = view.findViewById(R.id.download_image_loading);

            downloadRelative = view.findViewById(R.id.download_rel);
            itemTitle = view.findViewById(R.id.course_item_title);
            itemStatus = view.findViewById(R.id.course_down_status);
            itemSize = view.findViewById(R.id.course_item_size);
            rProgressBar = view.findViewById(R.id.roundProgressBar2);
            deleteHolder = view.findViewById(R.id.holder);
        }
    }

    @Override
    public void onSlide(View view, int status) {
    }

    /**
     * Only sets the flag; rows pick up the change the next time getView runs.
     */
    public void enableEditMode() {
        isEditMode = true;
    }

    /**
     * Clearing the selection here means an edit session never starts with items left checked from
     * an earlier one.
     */
    public void disableEditMode() {
        isEditMode = false;
        mSelectedDatas.clear();
    }

    public boolean getEditMode() {
        return isEditMode;
    }

    public List<CourseWare> getSelectedDatas() {
        return mSelectedDatas;
    }

    public int getSelectedCount() {
        return mSelectedDatas.size();
    }

    /**
     * Toggles by comparing counts only. Whenever the selection is smaller than the list, it
     * becomes a copy of the whole list; otherwise it is cleared.
     */
    public void selectAll() {
        if (this.mSelectedDatas.size() != this.mDatas.size()) {
            this.mSelectedDatas.clear();
            this.mSelectedDatas.addAll(this.mDatas);
        } else {
            this.mSelectedDatas.clear();
        }
        notifyDataSetChanged();
    }

    public void cleanSelectedData(){
        if (this.mSelectedDatas != null) {
            this.mSelectedDatas.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * 切换item的选中状态
     */
    public void appendSelect(CourseWare item) {
        if (mSelectedDatas.contains(item)) {
            mSelectedDatas.remove(item);
        } else {
            mSelectedDatas.add(item);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return this.mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable across deletions.
        return position;
    }


    /**
     * Returns true when every item is either paused or finished; an empty list also returns true,
     * since 0 equals 0. The result is cached in isAllPause.
     */
    public boolean getCourseStatus() {
        int pauseCount = 0;
        int completeCount = 0;
        for (CourseWare course : mDatas) {
            if (course.getDownloadItem().getDownloadStatus() == DownloadStatus.STATUS_PAUSE) {
                pauseCount++;
            }
            if (course.getDownloadItem().getDownloadStatus() == DownloadStatus.STATUS_FINISHED) {
                completeCount++;
            }
        }
        if ((pauseCount + completeCount) == mDatas.size()) {
            isAllPause = true;
        } else {
            isAllPause = false;
        }
        return isAllPause;
    }


    /**
     * 更新下载进度
     */
    public void updateDownloadingStatus(String url, long downloadedSize, long totalSize) {
        Log.i("TAG", "--url--downloadedSize--:  " + url + "--" + downloadedSize);
        // Returns early until some row has been drawn as running, and on an empty url.
        if (mDownloadingProgressBar == null || mDownloadingStatusTextView == null || TextUtils.isEmpty(url)) {
            return;
        }

        // A tag mismatch means the remembered view has been recycled for another download, so the
        // update is dropped.
        if (mDownloadingProgressBar.getTag().equals(url)) {
            updateDownloadProgressBar(mDownloadingProgressBar, downloadedSize, totalSize);
        }
        if (mDownloadingStatusTextView.getTag().equals(url)) {
            updateDownloadedSize(mDownloadingStatusTextView, downloadedSize, totalSize);
        }
    }

    private void updateDownloadedSize(TextView text, long downloadedSize, long totalSize) {
        if (text == null) {
            return;
        }

        // Mirrors the zero-size rule in getView, keeping live updates and rebinds in agreement.
        if (downloadedSize != 0) {
            Log.e("downloadedSize:", downloadedSize + "");
            text.setVisibility(View.VISIBLE);
            text.setText(ByteConversionGBMBKB(downloadedSize) + "/" + ByteConversionGBMBKB(totalSize));
        } else {
            text.setVisibility(View.GONE);
        }
    }

    private void updateDownloadProgressBar(RoundProgressBar progressBar, long downloadedSize, long totalSize) {
        int progress = calculateDownloadPercent(downloadedSize, totalSize);
        progressBar.setProgress(progress);
    }

    /**
     * Returns 0 when either size is zero, which avoids dividing by zero. Otherwise it truncates to
     * an int: 512 of 1024 gives 100 × 512.1/1024 = 50.009, so 50. The added 0.1 makes equal sizes
     * produce slightly more than 100, which truncates to 100.
     */
    private int calculateDownloadPercent(long downloadedSize, long totalSize) {
        int progress = 0;
        if (downloadedSize != 0 && totalSize != 0) {
            progress = (int) (100 * ((downloadedSize + 0.1) / totalSize));
        }
        return progress;
    }
}
