/*
 * Static helpers for hashing and symmetric encryption that return binary results as hex strings
 * through HexUtils. DES encryption and decryption both build the key with createDesKey and use the
 * same transformation, so text that encryptDes encrypts with a given key string is read back by
 * decryptDes with that key string. decryptWithDefaultKey fixes the key to a built-in value. The
 * MD5 and SHA-1 helpers hash text, byte arrays or file contents. The digest and cipher helpers
 * report failures they catch by returning null instead of throwing.
 */
package com.welvelix.common.crypto;

import com.welvelix.common.ThinkLog;
import com.welvelix.common.util.HexUtils;
import com.welvelix.common.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class CryptoUtils {
    private static final ThinkLog logger = ThinkLog.forTag(ThinkLog.decrypt("3307060A343413041A1D0D2B1E"));

    // Pads the key with '0' or cuts it to 16 characters before building the DES key
    private static Key createDesKey(String key) {
	if (key == null) {
	    return null;
	}

	try {
	    // For example, "abc" gets thirteen '0' characters appended.
	    if (key.length() < 16) {
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < 16 - key.length(); i++) {
		    stringBuilder.append("0");
		}
		key = key + stringBuilder.toString();
	    } else {
		key = key.substring(0, 16);
	    }
	    // DESKeySpec uses the first 8 bytes of this array, and the bytes come from the platform
	    // default charset.
	    DESKeySpec desKeySpec = new DESKeySpec(key.getBytes());
	    SecretKeyFactory desKeyFactory = SecretKeyFactory.getInstance("DES");
	    Key generateSecret = desKeyFactory.generateSecret(desKeySpec);
	    return generateSecret;
	} catch (Exception e) {
	    // Any failure gives null without logging, and encryptDes and decryptDes return that null
	    // directly.
	    return null;
	}
    }

    public static String encryptDes(String keyString, String srcString) {
	String reStr = null;
	Key key = createDesKey(keyString);
	if (key == null) {
	    return null;
	}

	try {
	    // Plain "DES" leaves the mode and padding to the provider defaults; decryptDes requests
	    // the same transformation string, which keeps the two compatible.
	    Cipher cipher = Cipher.getInstance("DES");
	    cipher.init(Cipher.ENCRYPT_MODE, key);
	    byte[] encryptedBytes = cipher.doFinal(srcString.getBytes("UTF8"));
	    // The ciphertext is returned as hex, the form that decryptDes expects back.
	    reStr = HexUtils.bytesToHex(encryptedBytes);
	} catch (Exception e) {
	    // After a logged failure, reStr is still null and null is returned.
	    logger.error(e.getMessage(), e);
	}
	return reStr;
    }

    public static String decryptDes(String keyString, String encryptString) {
	String reStr = null;
	Key key = createDesKey(keyString);
	if (key == null) {
	    return null;
	}

	try {
	    Cipher cipher = Cipher.getInstance("DES");
	    cipher.init(Cipher.DECRYPT_MODE, key);
	    byte[] decryptedBytes = cipher.doFinal(HexUtils.hexToBytes(encryptString));
	    // The bytes are decoded as UTF-8, matching how encryptDes encoded the plain text, so
	    // decryptDes(k, encryptDes(k, s)) returns s.
	    reStr = new String(decryptedBytes, "UTF8");
	} catch (Exception e) {
	    logger.error(e.getMessage(), e);
	}
	return reStr;
    }

    public static String sha1(String str) {
	try {
	    MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
	    // The text is encoded with the platform default charset, so the digest of non-ASCII text
	    // depends on that charset; md5Text does the same.
	    byte[] data = str.getBytes();
	    messageDigest.update(data, 0, data.length);
	    byte[] digest = messageDigest.digest();
	    return HexUtils.bytesToHex(digest);
	} catch (NoSuchAlgorithmException e) {
	    logger.error(e);
	    return null;
	}
    }

    public static String md5(byte[] bytes) {
	try {
	    MessageDigest messageDigest = MessageDigest.getInstance("MD5");
	    messageDigest.update(bytes, 0, bytes.length);
            byte[] digest = messageDigest.digest();
            return HexUtils.bytesToHex(digest);
        } catch (NoSuchAlgorithmException e) {
            logger.error(e);
            return null;
        }
    }

    public static String md5Text(String str) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] data = str.getBytes();
            messageDigest.update(data, 0, data.length);
            byte[] digest = messageDigest.digest();
            return HexUtils.bytesToHex(digest);
        } catch (NoSuchAlgorithmException e) {
            logger.error(e);
            return null;
        }
    }

    public static String md5File(File file) {
        InputStream is = null;
        try {
            is = new FileInputStream(file);

            byte[] buffer = new byte[1024];
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            int readLen = 0;
            // The loop reads 1024-byte chunks until read returns -1, and reads of zero bytes add
            // nothing to the digest.
            while (readLen != -1) {
                readLen = is.read(buffer);
                if (readLen > 0) {
                    messageDigest.update(buffer, 0, readLen);
                }
            }
            return HexUtils.bytesToHex(messageDigest.digest());
        } catch (Exception e) {
            // A missing or unreadable file is logged and gives null, and the finally block still
            // runs the close step.
            logger.error(e);
            return null;
        } finally {
            IoUtils.closeQuietly(is);
        }
    }

    /**
     * MD5 of the text as hex.
     */
    public static String digest(String str) {
        return md5Text(str);
    }

    /**
     * The text's bytes in URL-safe Base64, without padding or line breaks.
     */
    public static String encode(String str) {
        return android.util.Base64.encodeToString(str.getBytes(), android.util.Base64.URL_SAFE | android.util.Base64.NO_PADDING | android.util.Base64.NO_WRAP);
    }

    /**
     * The key is built once, when the class loads, from a fixed hex byte table, and it goes
     * through the same pad-or-cut step as any caller's key.
     */
    private static final String defaultKey = new String(HexUtils.hexToBytes("676F6F645F6776"));
    public static String decryptWithDefaultKey(String encryptedStr) {
	    return decryptDes(defaultKey, encryptedStr);
    }
}
