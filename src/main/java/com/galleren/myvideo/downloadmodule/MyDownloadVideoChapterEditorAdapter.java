/*
 * Binds each DownloadItemTest row to the DownloadItem that DownloadManager holds for its URL under
 * the fixed group. A row tap becomes add, pause or resume on the manager. Progress pushed through
 * updateDownloadingStatus is stored on the row and wins over the manager's sizes once a positive
 * total arrives. Every change calls notifyDataSetChanged, so getView rebuilds visible rows from
 * fresh lookups.
 */
package com.galleren.myvideo.downloadmodule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galleren.myvideo.download.DownloadManager;
import com.galleren.myvideo.download.model.DownloadItem;
import com.galleren.myvideo.download.model.DownloadItemTest;
import com.galleren.myvideo.download.model.DownloadStatus;

import java.util.ArrayList;

/**
 * 演示界面的下载列表：每行一个下载地址，显示名称、状态和进度。
 * 点击：未添加的加入下载队列；等待或下载中的暂停；暂停或失败的继续下载。
 */
public class MyDownloadVideoChapterEditorAdapter extends BaseAdapter {

    /** 演示界面添加的任务所属分组 */
    private static final String FLAG_ID = "downloadmodule";

    private Context mContext;

    private ArrayList<DownloadItemTest> mListData;

    public MyDownloadVideoChapterEditorAdapter(Context context, ArrayList<DownloadItemTest> listData) {
        mContext = context;
        mListData = listData;
    }

    /**
     * Replaces the list reference without notifying; call notifyDataSetChanged afterwards for the
     * view to show the new list.
     */
    public void setmListData(ArrayList<DownloadItemTest> listData) {
        mListData = listData;
    }

    /**
     * 更新下载进度
     */
    public void updateDownloadingStatus(String url, long downloadedSize, long totalSize) {
        // Linear scan by exact URL; only the first matching row is updated, and an unknown URL
        // changes nothing and skips the redraw.
        for (DownloadItemTest row : mListData) {
            if (row.getUrl().equals(url)) {
                row.setProgress(downloadedSize, totalSize);
                notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public int getCount() {
        return mListData == null ? 0 : mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled views are reused as they are; every field and the click listener below are
            // set again on each bind, so nothing carries over from the row that used the view
            // before.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_download_demo, parent, false);
        }
        final DownloadItemTest row = mListData.get(position);
        DownloadManager manager = DownloadManager.getInstance(mContext);
        DownloadItem item = manager.getDownloadItemByDownloadUrl(FLAG_ID, row.getUrl());
        // 已加入队列的条目由管理器持有，每次取到的是同一个对象
        boolean added = item == manager.getDownloadItemByDownloadUrl(FLAG_ID, row.getUrl());

        TextView name = (TextView) convertView.findViewById(R.id.download_name);
        TextView status = (TextView) convertView.findViewById(R.id.download_status);
        ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.download_progress);
        name.setText(row.getUrl().substring(row.getUrl().lastIndexOf('/') + 1));
        status.setText(added ? getStatusText(item.getDownloadStatus()) : "未下载");

        // Row values win only once a positive total has been reported; before that, the manager's
        // stored sizes are shown.
        long downloaded = row.getTotalSize() > 0 ? row.getDownloadedSize() : item.getDownloadedSize();
        long total = row.getTotalSize() > 0 ? row.getTotalSize() : item.getTotalSize();
        if (item.getDownloadStatus() == DownloadStatus.STATUS_FINISHED) {
            progress.setProgress(100);
        } else {
            // Multiplying before dividing, in long, keeps the fraction, e.g. 512 of 2048 gives 25;
            // a zero total shows 0 instead of dividing by zero.
            progress.setProgress(total > 0 ? (int) (downloaded * 100 / total) : 0);
        }

        // The listener captures this bind's row, so a recycled view acts on the URL it currently
        // shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRowClick(row.getUrl());
            }
        });
        return convertView;
    }

    /**
     * Applies the same two-lookup identity test as getView; a finished or unknown status falls
     * through with no action, but the list is still redrawn.
     */
    private void onRowClick(String url) {
        DownloadManager manager = DownloadManager.getInstance(mContext);
        DownloadItem item = manager.getDownloadItemByDownloadUrl(FLAG_ID, url);
        if (item != manager.getDownloadItemByDownloadUrl(FLAG_ID, url)) {
            manager.addProgramTask(item, null);
        } else if (item.getDownloadStatus() == DownloadStatus.STATUS_PENDING || item.getDownloadStatus() == DownloadStatus.STATUS_RUNNING) {
            manager.pauseProgramTask(url);
        } else if (item.getDownloadStatus() == DownloadStatus.STATUS_PAUSE || item.getDownloadStatus() == DownloadStatus.STATUS_FAILED) {
            manager.startProgramTask(url);
        }
        notifyDataSetChanged();
    }

    /**
     * Any code not listed here gives an empty label.
     */
    private static String getStatusText(int status) {
        switch (status) {
            case DownloadStatus.STATUS_PENDING:
                return "等待中";
            case DownloadStatus.STATUS_RUNNING:
                return "下载中";
            case DownloadStatus.STATUS_PAUSE:
                return "暂停中";
            case DownloadStatus.STATUS_FAILED:
                return "下载失败";
            case DownloadStatus.STATUS_FINISHED:
                return "下载完成";
            default:
                return "";
        }
    }
}
