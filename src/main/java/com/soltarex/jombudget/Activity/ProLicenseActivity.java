package com.soltarex.jombudget.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.soltarex.jombudget.R;
import com.soltarex.jombudget.billing.BillingHelper;
import com.soltarex.jombudget.billing.BillingResult;
import com.soltarex.jombudget.billing.Inventory;
import com.soltarex.jombudget.billing.Purchase;
import com.soltarex.jombudget.util.AppHelper;

/**
 * The pro licence purchase screen, started for result 20001 by LicenseDialog and MainActivity. It
 * buys the pro item through BillingHelper as ProIconActivity buys icon packs. A pro purchase, bought
 * here or found in the inventory, is recorded with AppHelper.recordLicence and ends the screen with
 * RESULT_OK; Back or a purchase that does not go through ends it with RESULT_CANCELED.
 */
public class ProLicenseActivity extends AppCompatActivity {

	static final String PRO_SKU = "inapp_finex_pro";

	BillingHelper billing;

	BillingHelper.QueryInventoryListener inventoryListener = new BillingHelper.QueryInventoryListener() {
		@Override
		public void onQueryInventoryFinished(BillingResult result, Inventory inv) {
			if ((billing == null) || result.isFailure())
				return;

			if (inv.getPurchase(PRO_SKU) != null) {
				onProPurchased();
			}
		}
	};

	BillingHelper.PurchaseFinishedListener purchaseListener = new BillingHelper.PurchaseFinishedListener() {
		@Override
		public void onPurchaseFinished(BillingResult result, Purchase info) {
			if (billing == null)
				return;

			if (result.isSuccess() && PRO_SKU.equals(info.getSku())) {
				onProPurchased();
			} else {
				onPurchaseFailed();
			}
		}
	};

	private void onProPurchased() {
		new AppHelper(this).recordLicence(AppHelper.LICENCE_PRO);
		setResult(Activity.RESULT_OK, new Intent());
		finish();
	}

	private void onPurchaseFailed() {
		Toast.makeText(this, getString(R.string.purchase_failed), Toast.LENGTH_SHORT).show();
		setResult(Activity.RESULT_CANCELED, new Intent());
		finish();
	}

	private void setupBilling() {
		String base64EncodedPublicKey =
				"YOUR_BASE64_PUBLIC_KEY_PART"
						+ getString(R.string.third_bit)
						+ getString(R.string.fourth_bit);

		billing = new BillingHelper(this, base64EncodedPublicKey);
		billing.setDebugLogging(false);
		// A pro item bought earlier (e.g. on another install) is found by the inventory query.
		billing.startSetup(result -> {
			if (result.isSuccess() && (billing != null)) {
				try {
					billing.queryInventory(inventoryListener);
				} catch (BillingHelper.BillingException e) {
				}
			}
		});
	}

	public void onUpgradeAppButtonClicked() {
		try {
			billing.launchPurchaseFlow(ProLicenseActivity.this, PRO_SKU, 10002, purchaseListener, "");
		} catch (BillingHelper.BillingException e) {
			onPurchaseFailed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pro_license);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.upgrade_pro));
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		findViewById(R.id.button_buy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onUpgradeAppButtonClicked();
			}
		});

		setupBilling();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (billing != null && !billing.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_CANCELED, new Intent());
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (billing != null) {
			billing.dispose();
			billing = null;
		}
	}
}
