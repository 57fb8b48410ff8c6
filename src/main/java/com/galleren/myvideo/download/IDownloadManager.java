/*
 * Contract for queueing, starting, pausing and deleting program downloads identified by URL, with
 * three callback interfaces for progress, UI events and add results.
 */
package com.galleren.myvideo.download;

import com.galleren.myvideo.download.model.DownloadException;
import com.galleren.myvideo.download.model.DownloadItem;

import java.util.List;

public interface IDownloadManager {    

   /**
    * Called on each progress step; DownloadManager relays updates for any URL, not only its
    * current item.
    */
   public interface ProgressUpdateListener {

        public void updateProgress(String downloadUrl, long downloadedSize, long totalSize);
    }

    /**
     * onDelete carries no URL; DownloadManager fires it after each delete call that gets past its
     * input check.
     */
    public interface UserInterfaceRefreshListener {
        public void onStart(String downloadUrl);

        public void onFinish(String downloadUrl);

        public void onError(String downloadUrl, DownloadException exception);

        public void onDelete();
    }

    /**
     * Reports one result per add call, whether it added one item or a list.
     */
    public interface AddDownloadTaskListener {
        public void onAddSuccess();

        public void onAddFail();

    }

    void addProgramTask(DownloadItem item, AddDownloadTaskListener l);

    void addProgramTasks(List<DownloadItem> items, AddDownloadTaskListener l);

    void startProgramTask(String downloadUrl);

    void startAllProgramTask();

    void pauseProgramTask(String downloadUrl);

    void pauseAllProgramTask();

    void deleteOneProgramTasks(String downloadUrl);

    void deleteProgramTasks(List<String> downloadUrls);

    void registeProgressUpdateListener(ProgressUpdateListener l);

    void unRegisteProgressUpdateListener(ProgressUpdateListener l);

    void registeUserInterfaceRefreshListener(UserInterfaceRefreshListener l);

    void unRegisteUserInterfaceRefreshListener(UserInterfaceRefreshListener l);
}
