/*
 * XORs the first bytes of a file in place with a repeating key. XOR is its own inverse, so the
 * same reverse call both encrypts and decrypts. The singleton remembers at most one decrypted
 * path. Starting a new decryption first re-encrypts the previous file, and clear restores the
 * remembered one.
 */
package com.galleren.myvideo.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 下载文件加解密：把文件开头的 56 个字节与密钥异或，原地修改，文件长度不变。
 * 下载完成后加密；播放前 Initdecrypt 解密；播放结束 clear 重新加密。
 */
public class FileEnDecryptManager {

    private static final int REVERSE_LENGTH = 56;

    private static final byte[] KEY = "com.galleren.myvideo.download".getBytes();

    private static FileEnDecryptManager sInstance;

    /** 当前处于解密状态的文件 */
    private String mDecryptedPath;

    public static synchronized FileEnDecryptManager getInstance() {
        if (sInstance == null) {
            sInstance = new FileEnDecryptManager();
        }
        return sInstance;
    }

    /**
     * 加密（下载完成后调用）
     */
    public synchronized boolean InitEncrypt(String filePath) {
        return reverse(filePath);
    }

    /**
     * 解密，播放前调用；之前解密的文件先恢复加密
     */
    public synchronized boolean Initdecrypt(String filePath) {
        // Returns false for the path already decrypted, because XOR-ing it again would encrypt it
        // while mDecryptedPath still named it as decrypted.
        if (filePath == null || filePath.equals(mDecryptedPath)) {
            return false;
        }
        clear();
        if (reverse(filePath)) {
            mDecryptedPath = filePath;
            return true;
        }
        return false;
    }

    /**
     * 把解密过的文件重新加密
     */
    public synchronized void clear() {
        if (mDecryptedPath != null) {
            reverse(mDecryptedPath);
            mDecryptedPath = null;
        }
    }

    private boolean reverse(String filePath) {
        if (filePath == null || !new File(filePath).isFile()) {
            return false;
        }
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(filePath, "rw");
            // Files shorter than 56 bytes are changed over their whole length, e.g. a 10-byte file
            // XORs 10 bytes; the key index wraps with i % KEY.length.
            byte[] head = new byte[(int) Math.min(REVERSE_LENGTH, raf.length())];
            raf.readFully(head);
            for (int i = 0; i < head.length; i++) {
                head[i] ^= KEY[i % KEY.length];
            }
            // Seeks back to 0 because readFully left the file pointer just after the head.
            raf.seek(0);
            raf.write(head);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
