/*
 * Opens the target file for read-write, creating it if absent, and moves to the given offset. Each
 * write then lands sequentially from that point until stop closes the file.
 */
package com.galleren.myvideo.util;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 断点续传写文件：从指定位置开始写入。
 */
public class FileAccess {

    private RandomAccessFile oSavedFile;

    public FileAccess(String sName, long nPos) throws IOException {
        oSavedFile = new RandomAccessFile(sName, "rw");
        oSavedFile.seek(nPos);
    }

    /**
     * @return 写入的字节数
     */
    public synchronized int write(byte[] b, int nStart, int nLen) throws IOException {
        oSavedFile.write(b, nStart, nLen);
        return nLen;
    }

    public synchronized void stop() throws IOException {
        oSavedFile.close();
    }
}
