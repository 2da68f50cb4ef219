/* Stand-in for the Ongate billing SDK: not the real SDK; the members its callers use. */
package com.nhn.android.ongate;

/** A result: 0 success, 40001 not initialized, 40003 unknown product, 40004 no user, 60001 insufficient cash. */
public class OngateResult {
  private final int code;
  private final String message;

  OngateResult(int code, String message) {
    this.code = code;
    this.message = message;
  }

  public int getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }

  public Throwable getCause() {
    return null;
  }
}
