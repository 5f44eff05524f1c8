/*
 * Provides two reversible byte scramblers behind one lazily created shared instance. The array
 * pair chains each byte to the previous output, starting from 's', and must be undone by the
 * matching decrypt. The file pair XORs at most the first REVERSE_LENGTH bytes of a file with their
 * index through a memory-mapped region, so the same call scrambles and restores.
 */
package com.galdavik.mychild_tw.video;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class FileEnDecryptManager {
    private final int REVERSE_LENGTH = 56;

    private static FileEnDecryptManager instance;

    private FileEnDecryptManager() {
    }

    /**
     * Creation is guarded by the class lock, so concurrent first calls still yield one instance.
     */
    public static FileEnDecryptManager getInstance() {
        synchronized (FileEnDecryptManager.class) {
            if (instance == null) {
                instance = new FileEnDecryptManager();
            }
        }
        return instance;
    }

    /**
     * 用户自定义的字节加密方法
     */
    public byte[] InitEncrypt(byte[] bt) {
        return encrypt(bt);
    }

    /**
     * 用户自定义的字节解密方法
     */
    public byte[] Initdecrypt(byte[] bt) {
        return decrypt(bt);
    }


    /**
     * Worked example: input {0x01, 0x02} becomes {0x72, 0x70}, since 0x73^0x01=0x72 and
     * 0x72^0x02=0x70. The array passed in is modified and returned.
     */
    public byte[] encrypt(byte[] bt) {
        if (bt == null)
            return null;

        /*
         * 第一个字节与115异或，之后每个字节与前一个加密后的字节异或
         */
        int fle = bt.length;

        byte key = 's';
        for (int i = 0; i < fle; i++) {
            bt[i] = (byte) (key ^ bt[i]);
            key = bt[i];
        }

        return bt;
    }

    public byte[] decrypt(byte[] bt) {
        if (bt == null)
            return null;

        // Runs from the end so each bt[i-1] is still the encrypted byte when it is used as key:
        // {0x72, 0x70} gives 0x70^0x72=0x02, then bt[0]=0x72^'s'=0x01.
        for (int i = bt.length - 1; i > 0; i--) {
            //与上一个字节的int值进行异或运算
            bt[i] ^= bt[i - 1];
        }
        if (bt.length > 0) {
            bt[0] ^= 's';
        }

        return bt;
    }
    public boolean InitEncrypt2(String filePath) {
        return encrypt2(filePath);
    }

    /**
     * Calls encrypt2 because XOR with the index undoes itself when applied a second time.
     */
    public void Initdecrypt2(String filePath) {
        encrypt2(filePath);
    }




    // 文件前REVERSE_LENGTH个字节逐个与其下标异或，加密和解密为同一操作
    private boolean encrypt2(final String srcFileName) {
        try {
            File file = new File(srcFileName);

            RandomAccessFile raf = new java.io.RandomAccessFile(file, "rw");

            MappedByteBuffer buffer = null; //内存映射
            long flen = raf.length(); //获得需要加密文件的长度
            // A 10-byte file maps 10 bytes, and larger files map only REVERSE_LENGTH, leaving the
            // rest untouched. Index 0 XORs with zero, so the first byte never changes.
            int len = (flen < REVERSE_LENGTH) ? (int) flen : REVERSE_LENGTH;
            byte btmp = 0;
            int i = 0;
            FileChannel fc = raf.getChannel();
            buffer = fc.map(FileChannel.MapMode.READ_WRITE, 0, len);//将文件的前REVERSE_LENGTH个字节映射到内存中
            for (i = 0; i < len; i++) {
                btmp = buffer.get(i);
                btmp ^= (byte) i;
                buffer.put(i, btmp);
            }
            // Writes the mapped changes back to the file before the channel is closed.
            buffer.force();
            ((Buffer) buffer).clear();
            fc.close();
            raf.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

}
