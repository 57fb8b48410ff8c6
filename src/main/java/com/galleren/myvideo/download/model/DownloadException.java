/*
 * Checked exception for download failures that carries an integer code alongside its message. The
 * int-only constructor derives a fixed English message from the code, while the constructors
 * taking a String use that text as the message. Constructors given no code record UNKNOWN_ERROR.
 */
package com.galleren.myvideo.download.model;

/**
 * 自己包装的一个异常类，作为下载管理器下载过程中的异常类
 */
public class DownloadException extends Exception {

    public static final int URL_IS_EMPTY = 1; // url为空
    public static final int CONTEXT_NOT_VALID = 2; // context对象为空
    public static final int NETWORK_NOT_AVAILABLE = 3; // 网络为未连接状态
    public static final int WIFI_NOT_AVAILABLE = 4; // wifi不可用
    public static final int SDCARD_NOT_AVAILABLE = 5; // sdcard不可用
    public static final int NETWORK_CONNECTION_ERROR = 6; // 网络连接失败
    public static final int NETWORK_READ_ERROR = 7; // 网络读取失败
    public static final int NETWORK_RESOURCE_NOT_FOUND_ERROR = 8; // 资源未找到
    public static final int SDCARD_SPACE_NOT_ENOUGH = 9; // sdcard空间不足

    /**
     * Kept apart from codes 1 to 9; it is what getCode returns when no code was passed.
     */
    public static final int UNKNOWN_ERROR = 256;
    private static final long serialVersionUID = -3804737584048978515L;
    private int mCode = UNKNOWN_ERROR;

    public DownloadException() {
        super(generateMessageFromCode(UNKNOWN_ERROR));
        this.mCode = UNKNOWN_ERROR;
    }

    /**
     * The argument becomes the exception message verbatim, and no code-based message is generated.
     */
    public DownloadException(String location) {
        super(location);
        this.mCode = UNKNOWN_ERROR;
    }

    public DownloadException(int code) {
        super(generateMessageFromCode(code));
        this.mCode = code;
    }

    /**
     * The code is kept, but the message is the given text rather than the generated one.
     */
    public DownloadException(int code, String location) {
        super(location);
        this.mCode = code;
    }

    /**
     * Maps a code to its message and falls back to "Unknown error" for anything unmatched; for
     * example, code 42 yields "Unknown error" while getCode still returns 42.
     */
    private static String generateMessageFromCode(int code) {
        String message = "Unknown error";

        switch (code) {
            case URL_IS_EMPTY:
                message = "The URL is null or not valid!";
                break;

            case CONTEXT_NOT_VALID:
                message = "The Context is null or not valid!";
                break;

            case NETWORK_NOT_AVAILABLE:
                message = "The network is not available";
                break;

            case WIFI_NOT_AVAILABLE:
                message = "The wifi is not available";
                break;

            case SDCARD_NOT_AVAILABLE:
                message = "The sdcard is not available";
                break;

            case NETWORK_CONNECTION_ERROR:
                message = "Network connection error while downloading";
                break;

            case NETWORK_READ_ERROR:
                message = "Network read error while downloading";
                break;

            case NETWORK_RESOURCE_NOT_FOUND_ERROR:
                message = "Network resource not found";
                break;
            case SDCARD_SPACE_NOT_ENOUGH:
                message = "The sdcard don't have enough space";
                break;
            default:

        }
        return message;
    }

    /**
     * Returns the code given at construction, or UNKNOWN_ERROR when none was given.
     */
    public int getCode() {
        return mCode;
    }
}
