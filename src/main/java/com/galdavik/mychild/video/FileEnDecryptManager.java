/*
 * Scrambles or restores a file in place by XOR-ing each of its first REVERSE_LENGTH bytes with
 * that byte's index through a memory-mapped buffer. XOR with the same value undoes itself, so
 * InitEncrypt and Initdecrypt run the same encrypt() routine, and two passes give back the
 * original bytes. One shared instance is created lazily under a class lock.
 */
package com.galdavik.mychild.video;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class FileEnDecryptManager {


    private static FileEnDecryptManager instance;
    private List<String> fileList = new ArrayList<String>();


    //加解密长度
    private final int REVERSE_LENGTH = 56;

    private FileEnDecryptManager() {

    }

    public static FileEnDecryptManager getInstance() {
        synchronized (FileEnDecryptManager.class) {
            if (instance == null) {
                instance = new FileEnDecryptManager();
            }
        }
        return instance;
    }


    boolean isEncrypt = false;

    /**
     * Returns what encrypt reports.
     */
    public boolean InitEncrypt(String path) {
        return encrypt(path);
    }


    boolean isDecrypt = false;

    // 异或运算可逆，解密与加密使用同一操作
    public void Initdecrypt(String path) {
        encrypt(path);
    }


    private boolean encrypt(String path) {

        FileChannel channel = null;
        RandomAccessFile raf = null;
        try {
            File file = new File(path);
            raf = new RandomAccessFile(file, "rw");
            long fileSize = raf.length();
            // Files shorter than 56 bytes are changed only over their own length; e.g. byte 3
            // holding 0x41 becomes 0x42, and a second pass turns it back.
            int length = fileSize < REVERSE_LENGTH ? (int) fileSize : REVERSE_LENGTH;
            channel = raf.getChannel();
            MappedByteBuffer inputBuffer = channel.map(FileChannel.MapMode.READ_WRITE, 0, length);
            byte tmpB;
            for (int i = 0; i < length; i++) {
                tmpB = inputBuffer.get(i);
                inputBuffer.put(i, (byte) (tmpB ^ i));
            }
            // force() writes the changed bytes to the file before the channel is closed.
            inputBuffer.force();
            inputBuffer.clear();
            channel.close();
            raf.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns false, which MyDownLoadAsyncTask stores as encryption status
            // "0".
            return false;
        }
    }

}
