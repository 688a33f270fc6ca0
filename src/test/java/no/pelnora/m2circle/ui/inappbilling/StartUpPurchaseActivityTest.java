package no.pelnora.m2circle.ui.inappbilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.BillingStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import no.pelnora.m2circle.R;

@RunWith(RobolectricTestRunner.class)
public class StartUpPurchaseActivityTest {

    @After
    public void unpaid() {
        BillingStore.setPaid(StartUpPurchaseActivity.PREMIUM_SKU, false);
    }

    @Test
    public void upgradeIsNotPaidByTheStore() {
        StartUpPurchaseActivity activity = Robolectric.buildActivity(StartUpPurchaseActivity.class).setup().get();
        activity.findViewById(R.id.btnUpgrade).performClick();
        assertEquals("Upgrade not paid", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void paidUpgradeIsReportedDone() {
        BillingStore.setPaid(StartUpPurchaseActivity.PREMIUM_SKU, true);
        StartUpPurchaseActivity activity = Robolectric.buildActivity(StartUpPurchaseActivity.class).setup().get();
        activity.findViewById(R.id.btnUpgrade).performClick();
        assertEquals("Upgrade done", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
