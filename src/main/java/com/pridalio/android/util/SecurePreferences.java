/*
 * Each stored value is the Base64 text of a random 12-byte IV followed by the GCM ciphertext with
 * its 128-bit tag; getString splits it back at IV_LENGTH. Key hashing is deterministic, so one
 * logical key always maps to the same entry in any file. The IV is fresh for each put, so writing
 * the same value twice stores different text. Instances built with the same package and file name
 * share both entries and key.
 */
package com.pridalio.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SharedPreferences whose keys are hashed and whose values are AES-GCM-encrypted with a key
 * derived from the package and file names. A value that can't be decrypted reads as the default.
 */
public class SecurePreferences {

  private static final String TRANSFORMATION = "AES/GCM/NoPadding";
  private static final int IV_LENGTH = 12;
  private static final int TAG_BITS = 128;

  private final SharedPreferences preferences;
  private final SecretKeySpec key;

  public SecurePreferences(@NonNull Context context, @NonNull String name) {
    this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    // SHA-256 yields 32 bytes, so this is an AES-256 key. It is the same for every instance built
    // with the same package and file name.
    this.key = new SecretKeySpec(sha256(context.getPackageName() + "/" + name), "AES");
  }

  @Nullable
  public String getString(@NonNull String key, @Nullable String defaultValue) {
    // Lookups use the hashed key only; the plain key never reaches the preferences file.
    String stored = preferences.getString(hashKey(key), null);
    if (stored == null) {
      return defaultValue;
    }
    try {
      // Text that is not valid Base64 throws IllegalArgumentException, which is caught below and
      // yields the default.
      byte[] data = Base64.decode(stored, Base64.NO_WRAP);
      Cipher cipher = Cipher.getInstance(TRANSFORMATION);
      cipher.init(Cipher.DECRYPT_MODE, this.key,
          new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
      // doFinal checks the GCM tag. Altered data, or data written under another file's key, throws
      // a GeneralSecurityException, so the default is returned.
      byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
      return new String(plain, StandardCharsets.UTF_8);
    } catch (GeneralSecurityException | IllegalArgumentException e) {
      return defaultValue;
    }
  }

  public void putString(@NonNull String key, @Nullable String value) {
    // Null means delete, so a later getString returns the caller's default rather than a stored
    // null.
    if (value == null) {
      remove(key);
      return;
    }
    try {
      byte[] iv = new byte[IV_LENGTH];
      // A new random IV on every write. GCM must not reuse an IV under the same key.
      new SecureRandom().nextBytes(iv);
      Cipher cipher = Cipher.getInstance(TRANSFORMATION);
      cipher.init(Cipher.ENCRYPT_MODE, this.key, new GCMParameterSpec(TAG_BITS, iv));
      byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
      byte[] data = new byte[IV_LENGTH + encrypted.length];
      System.arraycopy(iv, 0, data, 0, IV_LENGTH);
      // Example: a 5-byte UTF-8 value encrypts to 5 + 16 tag bytes = 21 bytes, so data is 12 + 21
      // = 33 bytes.
      System.arraycopy(encrypted, 0, data, IV_LENGTH, encrypted.length);
      // apply writes to disk later but updates the in-memory map at once, so an immediate
      // getString sees the new value.
      preferences.edit().putString(hashKey(key), Base64.encodeToString(data, Base64.NO_WRAP))
          .apply();
    } catch (GeneralSecurityException e) {
      // A write failure is thrown unchecked, whereas read failures fall back to the default.
      throw new IllegalStateException(e);
    }
  }

  public void remove(@NonNull String key) {
    preferences.edit().remove(hashKey(key)).apply();
  }

  private static String hashKey(String key) {
    // 32 hash bytes encode to 44 URL-safe characters ending in one '=', with no line break.
    return Base64.encodeToString(sha256(key), Base64.NO_WRAP | Base64.URL_SAFE);
  }

  private static byte[] sha256(String text) {
    try {
      return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
    } catch (GeneralSecurityException e) {
      // Java platforms are required to provide SHA-256, so this path is not expected to run.
      throw new IllegalStateException(e);
    }
  }
}
