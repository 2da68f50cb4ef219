/*
 * Hashing helper that returns digests as hex text.
 */
package com.pridalio.android.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Hash {

  private Hash() {
  }

  /**
   * @return the MD5 digest of the UTF-8 text, as lower-case hex.
   */
  public static String md5(String text) {
    try {
      byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
      StringBuilder hex = new StringBuilder();
      for (byte b : digest) {
        // The mask maps each signed byte to 0..255 and %02x pads to two digits, so byte -1 gives
        // "ff" and 5 gives "05"; 16 digest bytes make 32 characters.
        hex.append(String.format("%02x", b & 0xff));
      }
      return hex.toString();
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
