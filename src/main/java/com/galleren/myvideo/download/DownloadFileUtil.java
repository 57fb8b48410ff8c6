/*
 * Builds the on-disk locations for downloaded files and reports on free SD card space. Each URL
 * maps to a flat file name inside one fixed download directory under the SD card root, and the
 * size and delete helpers locate that file through the same mapping. It also formats byte counts
 * for display and checks free space against fixed megabyte thresholds.
 */
package com.galleren.myvideo.download;

import android.text.TextUtils;

import com.galleren.myvideo.download.model.DownloadItem;
import com.galleren.myvideo.util.FileUtil;
import com.galleren.myvideo.util.SDCardUtil;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 离线下载 -- 文件存储Util
 *
 */
public class DownloadFileUtil {

    // 子文件存放路径
    private static final String DEFAULT_PATH = "default";

    // 图片文件后缀
    private static final String SUFFFIX_IMAGE_PNG = ".png";
    private static final String SUFFFIX_IMAGE_JPG = ".jpg";

    // 视频文件欲留出的存储空间
    public static final long MIN_SDCARD_SPACE_4_DOWNLOAD_PROGRAM_50 = 50 * 1024 * 1024;

    // 下载sdcard最小可用空间
    public static final long MIN_SDCARD_SPACE_4_DOWNLOAD_PROGRAM = 10 * 1024 * 1024;

    // 检测是否有足够的空间缓存离线视频播放数据
    public static final long MIN_SDCARD_SPACE_4_OFFLINE = 4 * 1024 * 1024;

    public static final String SEPARATOR = File.separator;

    /**
     * 创建下载文件所需的文件夹
     *
     */
    public static void createDownloadFolders() {
        // Creates the full directory chain returned by getDownloadPath.
        FileUtil.createFolder(new File(getDownloadPath()));
    }

    /**
     * 生成下载目录文件的路径pathStr = SDCard + CONST + video
     */
    public static String getDownloadPath() {
        // The result ends with a separator, so callers can append a file name directly.
        StringBuffer downloadPath = new StringBuffer();
        String sdAbsolutePath = SDCardUtil.getSDCardAbsolutePath();
        // 父文件夹目录（Android/data/com.solnevik/）
        downloadPath.append(sdAbsolutePath).append(SEPARATOR)
                .append("Android/data/com.solnevik/" + "downloadModule").append(SEPARATOR);
        String basePath = "video";

        downloadPath.append(basePath).append(SEPARATOR);
        // 父文件夹目录路径
        return downloadPath.toString();
    }

    /**
     * 获取文件名称
     */
    public static String getDownloadFileNameByUrl(String fileUrl) {
        if (TextUtils.isEmpty(fileUrl)) {
            return DEFAULT_PATH;
        }
        return fileUrl.substring(7).replace("/", "-");
    }

    /**
     * 根据下载地址返回文件存储路径
     */
    public static String getDownloadFilePathByUrl(String fileUrl) {
        if (TextUtils.isEmpty(fileUrl)) {
            return DEFAULT_PATH;
        }
        // An empty URL returns the bare name "default", not a path inside the download directory.
        return getDownloadPath() + getDownloadFileNameByUrl(fileUrl);
    }

    public static void deleteDownloadFile(DownloadItem downloadItem) {
        if (downloadItem != null && !TextUtils.isEmpty(downloadItem.getDownloadUrl())) {
            FileUtil.deleteFile(new File(getDownloadFilePathByUrl(downloadItem.getDownloadUrl())));
        }
    }

    /**
     * 根据下载地址返回本地已存储文件的大小
     */
    public static long getDownloadFileSizeByUrl(String fileUrl) {
        // Returns 0 both for an empty URL and for a file that does not exist yet, so callers
        // cannot tell the two apart.
        if (TextUtils.isEmpty(fileUrl)) {
            return 0;
        }

        long size = 0;
        // 本地存储的文件路径
        String filePath = getDownloadFilePathByUrl(fileUrl);
        // 判断文件是否存在
        File file = new File(filePath);
        if (file.exists()) {
            size = new File(filePath).length();
        }
        return size;
    }

    /**
     * 文件大小转换格式为字符串描述( 单位： B/KB/M/G )
     */
    public static String formatFileSize(long size) {
        // Uses 1024-based units; a negative size falls into the first branch, giving for example
        // "-5B".
        String bitStr = "";
        if (size < 1024) {
            bitStr = size + "B";
        } else if (size >= 1024 && size < 1024 * 1024) {
            // Integer division truncates, so 1536 bytes gives "1KB".
            bitStr = (size / 1024) + "KB";
        } else if (size >= 1024 * 1024 && size < 1024 * 1024 * 1024) {
            // Megabytes keep one decimal place, so 1572864 bytes gives "1.5M".
            DecimalFormat df = new DecimalFormat("##0.0");
            double value = (size * 1.0) / (1024 * 1024);
            bitStr = df.format(value) + "M";
        } else if (size >= 1024 * 1024 * 1024) {
            // Gigabytes are truncated to whole numbers, so 1.5 GB gives "1G".
            bitStr = (size / (1024 * 1024 * 1024)) + "G";
        }
        return bitStr;
    }

    /**
     * 判断SD卡剩余空间是否足够缓存离线视频播放数据
     */
    public static boolean isSDCardSpaceEnough4Offline() {
        if (SDCardUtil.getAvailableBytesForSDCard() > MIN_SDCARD_SPACE_4_OFFLINE) {
            return true;
        }
        return false;
    }

    /**
     * 判断SD卡剩余空间是否足够缓存离线视频下载数据
     */
    public static boolean isSDCardSpaceEnough4DownloadProgram() {
        if (SDCardUtil.getAvailableBytesForSDCard() > MIN_SDCARD_SPACE_4_DOWNLOAD_PROGRAM) {
            return true;
        }
        return false;
    }

    /**
     * 判断SD卡剩余空间是否不超过50M
     */
    public static boolean isSDCardSpaceEnough4DownloadProgram50() {
        // Returns true when 50 MB or less is free, which is the opposite direction from the other
        // two space checks.
        if (SDCardUtil.getAvailableBytesForSDCard() <= MIN_SDCARD_SPACE_4_DOWNLOAD_PROGRAM_50) {
            return true;
        }
        return false;
    }
}
