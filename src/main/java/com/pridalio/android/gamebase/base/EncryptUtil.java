/*
 * Offers MD5 hex hashing, a reversible bit shuffle that turns a phone number's digits into an int
 * code and back into an id string, and string encryption keyed to the app's package name. encrypt
 * and decrypt need a package name set first through setPackageName, which stores it in shared
 * static state. The SHA-256 of the package name becomes an AES key, that key encrypts its own
 * bytes, and the Base64 result serves as a PBKDF2 passphrase. pbeEncrypt and pbeDecrypt derive a
 * fresh AES key per message from that passphrase and a random salt, and they pack ciphertext, IV
 * and salt into one string.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.log.Logger;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypt Util
 *
 */
public final class EncryptUtil {
    private static final String TAG = "EncryptUtil";

    private EncryptUtil() {}

    /**
     * This is the only input to every key this class derives, so the same name always yields the
     * same keys. Data encrypted under one name can't be decrypted after switching to another.
     */
    private static String packageName;
    /**
     * Either setter sets this and nothing clears it. While it is false, encrypt and decrypt log a
     * warning and return null.
     */
    private static boolean initialized = false;

    /**
     * Set package name.
     *
     * @param packageName package name
     */
    public static void setPackageName(@NonNull String packageName) {
        EncryptUtil.packageName = packageName;
        initialized = true;
    }

    /**
     * Set package name.
     *
     * @param context context
     */
    public static void setPackageName(@NonNull Context context) {
        packageName = context.getPackageName();
        initialized = true;
    }

    /**
     * MD5 hash method
     *
     * @param str string to hash
     * @return md5 string
     * @exception Exception exception
     */
    public static String md5Hex(String str) throws Exception {
        StringBuffer sb = new StringBuffer();

        MessageDigest md = MessageDigest.getInstance("MD5");
        // getBytes uses the platform default charset. A null str throws NullPointerException,
        // which the method passes to the caller like any digest failure.
        md.update(str.getBytes());
        byte[] bytes = md.digest();

        for (int i = 0; i < bytes.length; i++) {
            // Adding 0x100 forces three hex digits, so substring(1) keeps two of them including
            // any leading zero: byte 0x0a becomes 0x10a, then "10a", then "0a".
            sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
        }

        return sb.toString();
    }

    /**
     * Encode the phone number to digit code.
     *
     * @param phoneNumber phone number
     * @return digit code
     */
    public static int toDigitCode(String phoneNumber) {
        if (phoneNumber == null) {
            return 0;
        }
        // replace swaps every "+82" in the string, not only the prefix; "+821012345678" becomes
        // "01012345678".
        if (phoneNumber.startsWith("+82")) {
            phoneNumber = phoneNumber.replace("+82", "0");
        }
        int ret = 0;
        int len = phoneNumber.length();
        char ch;
        for (int i = 0; i < len; i++) {
            ch = phoneNumber.charAt(i);
            // Only ASCII digits count, so dashes and spaces are skipped and leading zeros vanish:
            // "010-1234-5678" gives 1012345678. A number past Integer.MAX_VALUE wraps around
            // silently.
            if (ch >= 0x30 && ch <= 0x39) {
                ret = ret * 10 + (ch - 0x30);
            }
        }
        return reverseBytesAndBits(ret);
    }

    /**
     * Encode the digit code to encoded id.
     *
     * @param digitCode digit code
     * @return encoded id
     */
    public static String toEncodedId(int digitCode) {
        // This undoes the shuffle applied in toDigitCode and gets back the accumulated digit value
        // as a long. For example, "01012345678" gives back 1012345678, which lies outside the
        // tested range, so the result is "01012345678".
        long encodedId = reverseBytesAndBits(digitCode);
        // Negative values, which come from wrapped digit sums, are raised by 8589934592, and so
        // are values from 410065408 up to but not including 510065408. For example, -1 gives
        // "08589934591".
        if(encodedId < 0 || (encodedId >= 410065408L && encodedId < 510065408L)) {
            encodedId = encodedId + 8589934592L;
        }
        return "0" + encodedId;
    }

    /**
     * Byte reversal followed by full bit reversal keeps the bytes in place but mirrors the bits
     * inside each one. Applying it twice returns the input, and toEncodedId relies on that.
     */
    private static int reverseBytesAndBits(int input){
        input = Integer.reverseBytes(input);
        input = Integer.reverse(input);
        return input;
    }

    /**
     * Encrypt using the package name.
     *
     * @param str string
     * @return encrypted string
     */
    public static String encrypt(String str) {
        if (!initialized) {
            Logger.w(TAG, "EncryptUtil is not initialized. Call the EncryptUtil.initialize() first.");
            return null;
        }

        // encryptWithPassphrase catches its own exceptions and returns null, so a failed
        // encryption usually comes back as null rather than as the input. A null or empty str also
        // gives null.
        try {
            str = encryptWithPassphrase(str);
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }

        return str;
    }

    /**
     * Decrypt using the package name.
     *
     * @param str string
     * @return decrypted string
     */
    public static String decrypt(String str) {
        if (!initialized) {
            Logger.w(TAG, "EncryptUtil is not initialized. Call the EncryptUtil.initialize() first.");
            return null;
        }

        try {
            // As in encrypt, malformed input, a different package name or any decryption failure
            // usually yields null.
            str = decryptWithPassphrase(str);
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }

        return str;
    }

    /**
     * Hashes the package name with SHA-256 in the default charset and uses all 32 bytes as an AES
     * key. Throws NullPointerException when no name is set, and returns null if the digest can't
     * be created.
     */
    private static SecretKey deriveAesKey() {
        if (packageName == null) {
            throw new NullPointerException("Input string for updating digest is null. Please EncryptUtil.initialize() first.");
        }

        SecretKeySpec secretKeySpec = null;
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update(packageName.getBytes());
            secretKeySpec = new SecretKeySpec(sha.digest(), "AES");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return secretKeySpec;
    }


    private static String deriveKeyString() {
        // This value is used only when an exception escapes, such as the NullPointerException from
        // deriveAesKey when no package name is set. If encryptWithAesKey fails, it returns null
        // instead of throwing, and the caller's toCharArray then throws.
        String keyString = "FALLBACK_KEY_PLACEHOLDER"; // Fallback key.
        try {
            // Encrypts the key's own bytes under that same key. Decryption works only if this
            // string comes out identical to the one used when the data was encrypted.
            keyString = encryptWithAesKey(deriveAesKey().getEncoded());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w(TAG, "Exception : " + e.getMessage());
        }
        return keyString;
    }

    private static String encryptWithAesKey(byte[] data) {
        String encodedBase64 = null;
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, deriveAesKey());
            byte enryptedData[] = cipher.doFinal(data);
            // Flag 0 is Base64.DEFAULT, so the string can carry line breaks. It is only used as
            // passphrase characters and is never decoded.
            encodedBase64 = Base64.encodeToString(enryptedData, 0);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w(TAG, "Exception : " + e.getMessage());
        }
        return encodedBase64;
    }

    private static String encryptWithPassphrase(String plaintext) {
        String encryptedData = null;
        try {
            // Any failure, including a null passphrase string, is logged and becomes a null
            // result.
            encryptedData = pbeEncrypt(deriveKeyString().toCharArray(), plaintext);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w(TAG, "Exception : " + e.getMessage());
        }
        return encryptedData;
    }

    private static String decryptWithPassphrase(String ciphertext) {
        String decryptedData = null;
        try {
            decryptedData = pbeDecrypt(deriveKeyString().toCharArray(), ciphertext);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w(TAG, "Exception : " + e.getMessage());
        }
        return decryptedData;
    }

    /**
     * Runs PBKDF2 with HMAC-SHA1, 1000 iterations and a 128-bit output, which gives an AES-128
     * key. Returns null for empty input or when the factory fails, and a null key makes the later
     * Cipher.init throw.
     */
    private static SecretKey deriveKeyFromPassword(char[] passphrase, byte[] salt) {
        if (passphrase == null || passphrase.length == 0 || salt == null || salt.length == 0) {
            return null;
        }

        SecretKeyFactory factory = null;
        try {
            // From API 19, Android's plain PBKDF2WithHmacSHA1 uses every bit of each char, while
            // the And8bit variant keeps the low-8-bit handling. For the ASCII Base64 passphrase
            // used here, both branches produce the same key.
            if (Build.VERSION.SDK_INT >= 19) {
                factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1And8bit");
            } else {
                factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w(TAG, "Exception : " + e.getMessage());
            return null;
        }
        PBEKeySpec pbeKeySpec = new PBEKeySpec(passphrase, salt, 1000, 128);
        try {
            SecretKey secretKey = factory.generateSecret(pbeKeySpec);
            byte[] key = secretKey.getEncoded();
            return new SecretKeySpec(key, "AES");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w(TAG, "Exception : " + e.getMessage());
            return null;
        }
    }

    private static String pbeEncrypt(char[] passphrase, String plaintext) throws Exception {
        if (passphrase == null || passphrase.length == 0 || plaintext == null || plaintext.length() == 0) {
            return null;
        }

        // Each call draws a new 8-byte salt and a block-sized IV (16 bytes for AES), so encrypting
        // the same text twice gives different output.
        SecureRandom r = new SecureRandom();
        byte[] salt = new byte[8];
        r.nextBytes(salt);

        SecretKey key = deriveKeyFromPassword(passphrase, salt);

        byte[] clearText = plaintext.getBytes("UTF-8");
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");

        byte[] iv = new byte[c.getBlockSize()];
        r.nextBytes(iv);

        IvParameterSpec ivParams = new IvParameterSpec(iv);
        c.init(Cipher.ENCRYPT_MODE, key, ivParams);

        byte[] encrypted = c.doFinal(clearText);

        // The output is ciphertext]iv]salt, each part in Base64 with no padding and no wrapping.
        // ']' is outside the Base64 alphabet, so the split in pbeDecrypt can't cut inside a part.
        String encryptedData = Base64.encodeToString(encrypted, Base64.NO_PADDING | Base64.NO_WRAP)
                + "]"
                + Base64.encodeToString(iv, Base64.NO_PADDING | Base64.NO_WRAP)
                + "]"
                + Base64.encodeToString(salt, Base64.NO_PADDING | Base64.NO_WRAP);

        return encryptedData;
    }

    private static String pbeDecrypt(char[] passphrase, String ciphertext) throws Exception {
        if(passphrase == null || passphrase.length == 0 || ciphertext == null || ciphertext.length() == 0) {
            return null;
        }

        String[] buffer = ciphertext.split("]");
        // Fewer than three parts returns null, and any parts after the third are ignored.
        if (buffer == null || buffer.length < 3) {
            return null;
        }
        // DEFAULT decoding also accepts the unpadded text that pbeEncrypt writes.
        byte[] encrypted = Base64.decode(buffer[0], Base64.DEFAULT);
        byte[] iv = Base64.decode(buffer[1], Base64.DEFAULT);
        byte[] salt = Base64.decode(buffer[2], Base64.DEFAULT);

        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec ivParams = new IvParameterSpec(iv);

        SecretKey key = deriveKeyFromPassword(passphrase, salt);
        c.init(Cipher.DECRYPT_MODE, key, ivParams);

        // With a wrong key or damaged data this usually throws a padding exception, which
        // decryptWithPassphrase turns into null.
        byte[] decrypted = c.doFinal(encrypted);

        return new String(decrypted, "UTF-8");
    }
}
