package no.pelnora.m2circle.ui.inappbilling;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.vending.billing.BillingStore;

import no.pelnora.m2circle.R;
import no.pelnora.m2circle.core.chatlibs.AppContext;
import no.pelnora.m2circle.ui.BaseActivity;

/**
 * Upgrade screen: asks the billing store for the premium item and reports whether it is paid.
 */
public class StartUpPurchaseActivity extends BaseActivity implements View.OnClickListener {

	public static final String PREMIUM_SKU = "m2circle_premium";

	Button upgradeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase);
		upgradeButton = (Button) findViewById(R.id.btnUpgrade);
		upgradeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int response = BillingStore.purchase(PREMIUM_SKU);
		if (response == BillingStore.BILLING_RESPONSE_RESULT_OK || response == BillingStore.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
			AppContext.getInstance().logMessageWithContext(this, "Upgrade done");
			setResult(RESULT_OK);
			finish();
		} else {
			AppContext.getInstance().logMessageWithContext(this, "Upgrade not paid");
		}
	}
}
