/* Stand-in for Play Billing's purchase-update listener. */
package com.android.billingclient.api;

import java.util.List;

public interface l {
    void a(f result, List<j> purchases);
}
