/*
 * Encrypts and decrypts byte arrays with AES-128 in CBC mode with PKCS5 padding, and derives the
 * key from a text seed. Each encryption draws a fresh random 16-byte IV and puts it in front, so
 * the output is self-contained. decryptVoice reads the IV back from the first 16 bytes and
 * decrypts the rest with the key from the same seed.
 */
package com.galdavik.mychild.music;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 下载的音频文件的 AES 加解密。密钥由 seed 算出，同一个 seed 加密的数据用它解密
 */
public class AESUtils {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    /**
     * 加密，结果是随机 IV 加上密文
     */
    public static byte[] encryptVoice(String seed, byte[] clear) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getKey(seed), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(clear);
        // Copying iv into a buffer of the full length puts the IV first, and the ciphertext then
        // fills the array from byte 16. Example: 100 clear bytes pad to 112, so the output is 128
        // bytes.
        byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
        System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
        return result;
    }

    /**
     * 解密 encryptVoice 的结果，seed 不对或数据不完整时抛出异常
     */
    public static byte[] decryptVoice(String seed, byte[] encrypted) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // Input shorter than 16 bytes cannot supply an IV, so the IvParameterSpec constructor
        // throws.
        cipher.init(Cipher.DECRYPT_MODE, getKey(seed), new IvParameterSpec(encrypted, 0, IV_LENGTH));
        return cipher.doFinal(encrypted, IV_LENGTH, encrypted.length - IV_LENGTH);
    }

    // seed 的 SHA-256 前 16 字节作为 128 位密钥
    private static SecretKeySpec getKey(String seed) throws Exception {
        // UTF-8 is fixed so the same seed gives the same key on every device.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, 0, 16, "AES");
    }
}
