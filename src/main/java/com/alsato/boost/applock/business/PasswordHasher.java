/*
 * Hashes lock codes and stores them, along with the security answer, through LockConfigManager.
 * hash builds the digest string that savePassword and saveSecondPassword store after switching the
 * lock type to 1 or 2, and that checkPassword compares against. The security answer is
 * DES-encrypted with a key decrypted once at class load, and isSecretMatch decrypts the stored
 * answer to compare it.
 */
package com.alsato.boost.applock.business;

import android.content.Context;
import android.text.TextUtils;

import com.alsato.boost.applock.config.LockConfig;
import com.alsato.boost.applock.config.LockConfigManager;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.crypto.CryptoUtils;
import com.welvelix.common.util.HexUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PasswordHasher {
    private static final ThinkLog log = ThinkLog.getLogger(PasswordHasher.class);

    /**
     * Shared key for every DES call below; changing it leaves previously stored answers
     * undecryptable.
     */
    private static final String secret = CryptoUtils.decryptWithDefaultKey("40170E01BFEFE09D9443BC61FF711302");

    private PasswordHasher() {
    }

    /**
     * 为明文字符串生成 SHA-1 和 MD5 字符串
     *
     * @param str 明文文本
     * @return 字符串格式为 HASH1 + HASH2，其中 HASH1 为明文的 SHA-1 值，HASH2为明文的 MD5 值。
     */
    public static String hash(String str) {
        if (str == null) {
            return null;
        }

        String hashStr = null;
        String algorithm = null;
        try {
            // Uses the platform default charset, so the same text can hash differently under
            // another default.
            byte[] bytes = str.getBytes();

            algorithm = "SHA-1";
            MessageDigest md = MessageDigest.getInstance(algorithm);
            byte[] hashBytes1 = md.digest(bytes);

            algorithm = "MD5";
            md = MessageDigest.getInstance(algorithm);
            byte[] hashBytes = md.digest(bytes);

            // SHA-1 yields 20 bytes and MD5 16, so the string is the SHA-1 hex followed directly
            // by the MD5 hex, with no separator.
            hashStr = HexUtils.bytesToHex(hashBytes1) + HexUtils.bytesToHex(hashBytes);
        } catch (NoSuchAlgorithmException e) {
            // On a missing algorithm the method returns null, which callers then store or compare
            // against.
            log.debug("Failed to encode string because of missing algorithm: " + algorithm);
        }

        return hashStr;
    }

    @SuppressWarnings("unused")
    public static boolean verifyPassword(String password, String expectedHash) {
        return !TextUtils.isEmpty(password) && !TextUtils.isEmpty(expectedHash) && expectedHash.equals(hash(password));
    }

    /**
     * password1 is the plain text and password2 the stored hash; null or empty input on either
     * side gives false.
     */
    public static boolean checkPassword(String password1, String password2) {
        return !TextUtils.isEmpty(password1) && !TextUtils.isEmpty(password2) && password2.equals(hash(password1));
    }

    /**
     * Lock type 1 stores the hash as the pattern code; saveSecondPassword uses type 2 and the PIN
     * code.
     */
    public static void savePassword(Context context, String password) {
        if (LockConfig.getLockType(context) != 1) {
            LockConfigManager.getInstance(context).setLockType(1);
        }
        LockConfigManager.getInstance(context).setPatternCodeHash(hash(password));
    }

    public static void saveSecondPassword(Context context, String password) {
        if (LockConfig.getLockType(context) != 2) {
            LockConfigManager.getInstance(context).setLockType(2);
        }
        LockConfigManager.getInstance(context).setPinCodeHash(hash(password));
    }

    public static String decrypt(String encryptedAnswer) {
        return CryptoUtils.decryptDes(secret, encryptedAnswer);
    }

    public static void saveEncrypted(Context context, String securityQuestion, String securityAnswer) {
        String encryptedAnswer = CryptoUtils.encryptDes(
                secret,
                securityAnswer);
        LockConfigManager.getInstance(context).setSecurityQuestionAndAnswer(securityQuestion, encryptedAnswer);
    }

    /**
     * The comparison ignores case, so an answer saved as Blue matches blue; a null password never
     * matches.
     */
    public static boolean isSecretMatch(Context context, String password) {
        String encryptedAnswer = LockConfig.getEncryptedSecurityAnswer(context);
        String answer = CryptoUtils.decryptDes(
                secret,
                encryptedAnswer);

        return password != null && password.equalsIgnoreCase(answer);
    }
}
