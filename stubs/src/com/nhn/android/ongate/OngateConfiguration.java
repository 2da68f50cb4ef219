/* Stand-in for the Ongate billing SDK: not the real SDK; the members its callers use. */
package com.nhn.android.ongate;

import android.content.Context;

public class OngateConfiguration {
  final String appId;
  final String userId;

  private OngateConfiguration(String appId, String userId) {
    this.appId = appId;
    this.userId = userId;
  }

  public static Builder newBuilder(Context context, String appId, String userId) {
    return new Builder(appId, userId);
  }

  public static class Builder {
    private final String appId;
    private final String userId;

    private Builder(String appId, String userId) {
      this.appId = appId;
      this.userId = userId;
    }

    public Builder setServiceZone(OngateServiceZone serviceZone) {
      return this;
    }

    public OngateConfiguration build() {
      return new OngateConfiguration(appId, userId);
    }
  }
}
