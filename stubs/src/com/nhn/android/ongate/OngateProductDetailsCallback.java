/* Stand-in for the Ongate billing SDK: not the real SDK; the members its callers use. */
package com.nhn.android.ongate;

import java.util.List;

public interface OngateProductDetailsCallback {
  void onProductDetailsResponse(OngateResult result, List<OngateProduct> products);
}
