/*
 * Encrypts and decrypts UTF-8 text with AES in CBC mode with PKCS5 padding, packing the IV and the
 * cipher text into one Base64 string. encrypt draws a fresh 16-byte IV, encrypts, Base64-encodes
 * both parts and merges them with interleave. decrypt splits the string again with extractIv and
 * extractCipherText, which must read exactly the positions that interleave writes. Both public
 * methods return an empty string on empty input or on any caught crypto or encoding error rather
 * than throwing.
 */
package com.huawei.hms.support.api.push.crypto;

import android.text.TextUtils;

import com.huawei.hms.support.api.push.crypto.encoding.codec.Base64Codec;
import com.mob.pushsdk.base.PLog;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    // Picks the encoded IV back out of the positions used by interleave()
    private static String extractIv(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        StringBuffer ivStringBuffer = new StringBuffer();
        // 48 is the shortest packed string: 24 IV chars plus 24 chars for one padded 16-byte
        // cipher block. Shorter input yields an empty IV, and decrypt then stops.
        if (content.length() >= 48) {
            ivStringBuffer.append(content.substring(6, 12));
            ivStringBuffer.append(content.substring(16, 26));
            // The 16-byte IV encodes to 24 Base64 chars, so its last 8 follow at 32.
            ivStringBuffer.append(content.substring(32, 40));
        }
        return ivStringBuffer.toString();
    }

    // Mixes the encoded IV into the encoded cipher text at fixed positions
    private static String interleave(String iv, String content) {
        if (TextUtils.isEmpty(iv) || TextUtils.isEmpty(content)) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer();
        // For a 24-char IV the output layout is: positions 0-5 cipher text, 6-11 IV, 12-15 cipher
        // text, 16-25 IV, 26-31 cipher text, 32-39 IV, and from 40 on the rest of the cipher text.
        // If either part is under 16 chars, the result is empty.
        if (content.length() >= 16 && iv.length() >= 16) {
            stringBuffer.append(content.substring(0, 6));
            stringBuffer.append(iv.substring(0, 6));
            stringBuffer.append(content.substring(6, 10));
            stringBuffer.append(iv.substring(6, 16));
            stringBuffer.append(content.substring(10, 16));
            stringBuffer.append(iv.substring(16));
            stringBuffer.append(content.substring(16));
        }
        return stringBuffer.toString();
    }

    /**
     * The key bytes must be a valid AES key length; otherwise InvalidKeyException is caught and
     * the empty string is returned. Because the IV is random on each call, encrypting the same
     * text twice gives different output.
     */
    public static String encrypt(String content, byte[] verisonKeyByte) {
        if (TextUtils.isEmpty(content) || verisonKeyByte == null || verisonKeyByte.length <= 0) {
            return "";
        }
        try {
            SecretKeySpec keySpec = new SecretKeySpec(verisonKeyByte, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecureRandom randomIv = new SecureRandom();
            byte[] iv = new byte[16];
            randomIv.nextBytes(iv);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
            byte[] contentRes = cipher.doFinal(content.getBytes("UTF-8"));
            return interleave(Base64Codec.encode(iv), Base64Codec.encode(contentRes));
        } catch (IllegalArgumentException | UnsupportedEncodingException | InvalidKeyException | NoSuchAlgorithmException
                | NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
            PLog.getInstance().d("MobPush-HUAWEI: aes cbc encrypter data error");
            return "";
        }
    }

    // Picks the encoded cipher text back out of the positions used by interleave()
    private static String extractCipherText(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        // Takes the cipher text segments back in order. The 6, 4 and 6 chars taken here restore
        // the first 16 chars that interleave split up, and the tail from 40 on follows them.
        StringBuffer stringBuffer = new StringBuffer();
        if (content.length() >= 48) {
            stringBuffer.append(content.substring(0, 6));
            stringBuffer.append(content.substring(12, 16));
            stringBuffer.append(content.substring(26, 32));
            stringBuffer.append(content.substring(40));
        }
        return stringBuffer.toString();
    }

    public static String decrypt(String content, byte[] verisonKeyByte) {
        // Input under 32 chars is refused here. Input of 32 to 47 chars passes this check, but
        // both extract methods then return empty, and that case is logged below.
        if (TextUtils.isEmpty(content) || content.length() < 32|| verisonKeyByte == null || verisonKeyByte.length <= 0) {
            return "";
        }
        try {
            SecretKeySpec keySpec = new SecretKeySpec(verisonKeyByte, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            String ivText = extractIv(content);
            String enText = extractCipherText(content);
            if (TextUtils.isEmpty(ivText) || TextUtils.isEmpty(enText)) {
                PLog.getInstance().d("MobPush-HUAWEI: iv or enData is null");
                return "";
            }
            // The IV must decode to 16 bytes, otherwise init throws
            // InvalidAlgorithmParameterException, which is caught below.
            cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(Base64Codec.decode(ivText)));
            byte[] contentRes = cipher.doFinal(Base64Codec.decode(enText));
            return new String(contentRes, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException | InvalidKeyException | NoSuchAlgorithmException
                | NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
            PLog.getInstance().d("MobPush-HUAWEI: aes cbc decrypter data error");
            return "";
        }
    }
}
