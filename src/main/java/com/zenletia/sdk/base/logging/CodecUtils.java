/*
 * Static helpers for hashing, formatting and decoding strings: an MD5 hex digest, dotted IPv4 text
 * from an int, a decoder that substitutes characters and then Base64-decodes, and JSON output
 * through a shared Gson. keyMap and gson are built lazily on first use and reused by every later
 * call.
 */
package com.zenletia.sdk.base.logging;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.zenletia.internal.sdk.base.SdkConstants;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class CodecUtils {

    public static Map<Character, Character> keyMap;
    public static Gson gson;

    /**
     * Hashes the UTF-8 bytes and returns 32 lowercase hex characters; a null or empty input
     * returns an empty string.
     */
    public static String md5(String content) {
        if (!TextUtils.isEmpty(content)) {
            try {
                byte[] messageDigest = content.getBytes(StandardCharsets.UTF_8);
                MessageDigest digest = MessageDigest.getInstance("md5");
                messageDigest = digest.digest(messageDigest);
                StringBuilder hexString = new StringBuilder();
                for (byte b : messageDigest) {
                    hexString.append(String.format("%02x", b & 0xff));
                }
                return hexString.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public static String ipToString(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF)
                + "." + (ip >> 24 & 0xFF);
    }


    /**
     * 按 A_key、B_key 的对应关系逐字符替换后做 base64 解码。
     *
     * @param encoded 待解码的内容
     * @return 以 UTF-8 解出的明文
     */
    public static String decode(String encoded) {
        if (null == encoded) {
            return null;
        }

        if (encoded.length() == 0) {
            return "";
        }

        // The map is built once and shared by all decode calls.
        Map<Character, Character> keyMap = getKeyMap();

        char[] encodeContent = new char[encoded.length()];
        for (int i = 0; i < encodeContent.length; i++) {
            char ch = encoded.charAt(i);
            Character keyCh = keyMap.get(ch);
            // Characters without a mapping pass through unchanged before Base64 decoding.
            if (keyCh == null) {
                encodeContent[i] = ch;
            } else {
                encodeContent[i] = keyCh;
            }
        }

        byte[] decode = Base64.decode(new String(encodeContent), Base64.NO_WRAP);
        return new String(decode, StandardCharsets.UTF_8);
    }


    /**
     * Pairs the character at each position of A_key with the one at the same position of B_key;
     * B_key must be at least as long as A_key, and a repeated A_key character keeps its last
     * pairing.
     */
    public static Map<Character, Character> getKeyMap() {
        if (keyMap == null) {
            // The second null check inside the lock stops two threads that both saw null from
            // building the map twice.
            synchronized (CodecUtils.class) {
                if (keyMap == null) {
                    String A_key = SdkConstants.getAKey();
                    String B_key = SdkConstants.getBKey();

                    keyMap = new HashMap<>();
                    for (int i = 0; i < A_key.length(); i++) {
                        char ch = A_key.charAt(i);
                        char ch2 = B_key.charAt(i);
                        keyMap.put(ch, ch2);
                    }
                }
            }
        }
        return keyMap;
    }

    /**
     * The Gson instance is created on the first call and reused afterwards.
     */
    public static String toJson(Object o) {
        if (gson == null) {
            gson = new Gson();
        }
        return gson.toJson(o);
    }
}
