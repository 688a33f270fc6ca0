// Stand-in for the Google Play in-app billing store (com.android.vending.billing): no purchase is
// ever completed here, so every item answers unpaid. Only a test's own setPaid call marks one paid.
package com.android.vending.billing;

import java.util.HashSet;
import java.util.Set;

public final class BillingStore {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    private static final Set<String> paid = new HashSet<String>();

    private BillingStore() {
    }

    /**
     * Asks to buy sku: an item already paid answers ITEM_ALREADY_OWNED, any other USER_CANCELED.
     */
    public static synchronized int purchase(String sku) {
        return paid.contains(sku) ? BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED : BILLING_RESPONSE_RESULT_USER_CANCELED;
    }

    /**
     * For tests only.
     */
    public static synchronized void setPaid(String sku, boolean isPaid) {
        if (isPaid) paid.add(sku); else paid.remove(sku);
    }
}
