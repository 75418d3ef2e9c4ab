/*
 * Shows every icon category with its purchase state and lets the user buy a category through
 * in-app billing. onCreate binds the raw billing service, which is used only by loadPrices to
 * fetch price strings for the ALL and FOOD keys. It also sets up BillingHelper; its inventory and
 * purchase callbacks set the *Owned flags, write PREMIUM icon rows through IconDao in saveIcons
 * and then rerun IconLoadTask. IconLoadTask rebuilds items from IconCategory.values(), marks as
 * purchased the categories that have PREMIUM rows in the database, and builds a fresh
 * ProIconAdapter with the current price labels. The static pendingSku links the start of a
 * purchase to its result callback.
 */
package com.soltarex.jombudget.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.adapter.ProIconAdapter;
import com.soltarex.jombudget.model.IconItem;
import com.soltarex.jombudget.dialog.IconPickerDialog;
import com.soltarex.jombudget.billing.BillingHelper;
import com.soltarex.jombudget.billing.BillingResult;
import com.soltarex.jombudget.billing.Inventory;
import com.soltarex.jombudget.billing.Purchase;
import com.soltarex.jombudget.billing.PurchaseReceiver;
import com.soltarex.jombudget.icons.IconCategory;
import com.soltarex.jombudget.dao.IconDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProIconActivity extends AppCompatActivity implements PurchaseReceiver.PurchaseListener{

	/**
	 * Non-null only between the service connecting and disconnecting; onDestroy checks it to
	 * decide whether to unbind.
	 */
	IInAppBillingService billingService;
	BillingHelper billing;

	PurchaseReceiver purchaseReceiver;
	
	private ProIconAdapter adapter;

	/**
	 * The owned flags are set by the inventory query and by markCategoryOwned. When allOwned is
	 * true, saveIcons writes rows for every category instead of just one.
	 */
	boolean allOwned = false;
	boolean foodOwned = false;
	boolean shoppingOwned = false;
	boolean entertainmentOwned = false;
	boolean sportsOwned = false;
	boolean technologyOwned = false;
	boolean transportationOwned = false;
	boolean natureOwned = false;
	boolean emoticonOwned = false;

	private RecyclerView recyclerView;
	private List<IconItem> items;

	private IconDao database;
	
	/**
	 * Being static, pendingSku is shared by all instances of this screen. It is set before a
	 * purchase starts, cleared on failure, and compared against the purchased SKU on success.
	 */
	private static String pendingSku = "";
	
	/**
	 * These start as the plain buy text from initFields and become "buy - price" after loadPrices.
	 * They only reach the list when IconLoadTask next builds an adapter.
	 */
	public String allPriceLabel = "";
	public String foodPriceLabel = "";

	ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			billingService = IInAppBillingService.Stub.asInterface(service);
			// Prices are fetched as soon as the service connects, since loadPrices needs
			// billingService.
			loadPrices();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			billingService = null;
		}
	};

	BillingHelper.QueryInventoryListener inventoryListener = new BillingHelper.QueryInventoryListener() {
		@Override
		public void onQueryInventoryFinished(BillingResult result, Inventory inv) {
			// Results that arrive after onDestroy has disposed billing, or that failed, are
			// ignored.
			if ((billing == null) || result.isFailure())
				return;

			Purchase allPurchase = inv.getPurchase(IconCategory.ALL.getKey());
			Purchase foodPurchase = inv.getPurchase(IconCategory.FOOD.getKey());
			Purchase shoppingPurchase = inv.getPurchase(IconCategory.SHOPPING.getKey());
			Purchase entertainmentPurchase = inv.getPurchase(IconCategory.ENTERTAINMENT.getKey());
			Purchase sportsPurchase = inv.getPurchase(IconCategory.SPORTS.getKey());
			Purchase technologyPurchase = inv.getPurchase(IconCategory.TECHNOLOGY.getKey());
			Purchase transportationPurchase = inv.getPurchase(IconCategory.TRANSPORTATION.getKey());
			Purchase naturePurchase = inv.getPurchase(IconCategory.NATURE.getKey());
			Purchase emoticonPurchase = inv.getPurchase(IconCategory.EMOTICON.getKey());

			// A category counts as owned when the inventory holds a purchase under its key.
			allOwned = (allPurchase != null);
			foodOwned = (foodPurchase != null);
			shoppingOwned = (shoppingPurchase != null);
			entertainmentOwned = (entertainmentPurchase != null);
			sportsOwned = (sportsPurchase != null);
			technologyOwned = (technologyPurchase != null);
			transportationOwned = (transportationPurchase != null);
			natureOwned = (naturePurchase != null);
			emoticonOwned = (emoticonPurchase != null);

			// If the all-icons key is owned, one saveIcons call writes every category, so the
			// single categories are skipped. Otherwise each owned category is saved separately,
			// and each call also restarts IconLoadTask.
			if(allOwned){
				saveIcons(IconCategory.findByKey(allPurchase.getSku()).getLabel());
			}else{
				if(foodOwned){
					saveIcons(IconCategory.findByKey(foodPurchase.getSku()).getLabel());
				}
				if(shoppingOwned){
					saveIcons(IconCategory.findByKey(shoppingPurchase.getSku()).getLabel());
				}
				if(entertainmentOwned){
					saveIcons(IconCategory.findByKey(entertainmentPurchase.getSku()).getLabel());
				}
				if(sportsOwned){
					saveIcons(IconCategory.findByKey(sportsPurchase.getSku()).getLabel());
				}
				if(technologyOwned){
					saveIcons(IconCategory.findByKey(technologyPurchase.getSku()).getLabel());
				}
				if(transportationOwned){
					saveIcons(IconCategory.findByKey(transportationPurchase.getSku()).getLabel());
				}
				if(natureOwned){
					saveIcons(IconCategory.findByKey(naturePurchase.getSku()).getLabel());
				}
				if(emoticonOwned){
					saveIcons(IconCategory.findByKey(emoticonPurchase.getSku()).getLabel());
				}
			}
		}
	};

	BillingHelper.PurchaseFinishedListener purchaseListener = new BillingHelper.PurchaseFinishedListener() {
		@Override
		public void onPurchaseFinished(BillingResult result, Purchase info) {
			if (billing == null)
				return;

			// A successful purchase is acted on only if its SKU matches the one this screen
			// launched.
			if (result.isFailure()) {
				pendingSku = "";
			} else if (info.getSku().equals(pendingSku)) {

				// The label, not the key, drives markCategoryOwned and saveIcons.
				String categoryName = IconCategory.findByKey(pendingSku).getLabel();

				markCategoryOwned(categoryName);
				saveIcons(categoryName);
				String iconTitle = getResources().getString(R.string.icon);
				showMessage(getResources().getString(R.string.congratulations_icon, categoryName + " " + iconTitle));
			}
		}
	};
	
	/**
	 * Maps a category label to its flag, so "Food" sets foodOwned; a label not in the switch
	 * changes nothing.
	 */
	private void markCategoryOwned(String categoryName) {
		switch (categoryName) {
			case "All Icon":
				allOwned = true;
				break;
			case "Food":
				foodOwned = true;
				break;
			case "Shopping":
				shoppingOwned = true;
				break;
			case "Entertainment":
				entertainmentOwned = true;
				break;
			case "Sports":
				sportsOwned = true;
				break;
			case "Technology":
				technologyOwned = true;
				break;
			case "Transportation":
				transportationOwned = true;
				break;
			case "Nature":
				natureOwned = true;
				break;
			case "Emoticon":
				emoticonOwned = true;
				break;
		}
	}
	
	/**
	 * With allOwned, this builds one PREMIUM row per category except "All Icon" and inserts them
	 * in a single batch. Otherwise it inserts one row for the given label, with its icon name
	 * looked up by label. Either way the list is then reloaded.
	 */
	private void saveIcons(String categoryName){
		if (allOwned) {
			List<IconItem> items = new ArrayList<>();
			for(IconCategory category : IconCategory.values()){
				if(!category.getLabel().equals("All Icon")) {
					IconItem item = new IconItem();
					item.setType("PREMIUM");
					item.setCategory(category.getLabel());
					item.setIconName(category.getIconName());
					item.setCreatedAt(System.currentTimeMillis());
					item.setUpdatedAt(System.currentTimeMillis());
					items.add(item);
				}
			}
			database.insertIcons(items);
		} else {
			IconCategory category = IconCategory.findByLabel(categoryName);

			IconItem item = new IconItem();
			item.setType("PREMIUM");
			item.setCategory(categoryName);
			item.setCreatedAt(System.currentTimeMillis());
			item.setUpdatedAt(System.currentTimeMillis());
			item.setIconName(category.getIconName());
			database.insertIcon(item);
		}

		new IconLoadTask().execute();
	}
	
	/**
	 * The dialog cannot be dismissed by tapping outside it; its OK button returns RESULT_OK and
	 * closes the screen, so a completed purchase ends this activity.
	 */
	private void showMessage(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setCancelable(false);
		builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent resultIntent = new Intent();
				setResult(Activity.RESULT_OK, resultIntent);
				finish();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}


	/**
	 * Asks for details of two in-app SKUs, ALL and FOOD, using billing API version 3; response
	 * code 0 means success. Each details entry is a JSON string with productId and price: with a
	 * buy string "Buy" and a price "RM 3.99", the label becomes "Buy - RM 3.99". On any exception
	 * the labels keep their defaults.
	 */
	private void loadPrices() {

		try {
			ArrayList<String> skuList = new ArrayList();

			skuList.add(IconCategory.ALL.getKey());
			skuList.add(IconCategory.FOOD.getKey());

			Bundle querySkus = new Bundle();
			querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
			Bundle skuDetails = billingService.getSkuDetails(3, getPackageName(), "inapp", querySkus);

			int response = skuDetails.getInt("RESPONSE_CODE");
			if (response == 0) {
				ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
				for (Object thisResponse : responseList) {
					JSONObject object = new JSONObject(String.valueOf(thisResponse));
					String sku = object.getString("productId");
					String price = object.getString("price");
					if (sku.equals(IconCategory.ALL.getKey())) {
						allPriceLabel = getResources().getString(R.string.buy) + " - " + price;
					} else if (sku.equals(IconCategory.FOOD.getKey())) {
						foodPriceLabel = getResources().getString(R.string.buy) + " - " + price;
					}
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run before IconLoadTask, because loadItems clears items and reads from the database.
	 */
	private void initFields(){
		allPriceLabel = getResources().getString(R.string.buy);
		foodPriceLabel = getResources().getString(R.string.buy);

		items = new ArrayList<>();
		database = new IconDao(this);
	}

	private void setupRecycler(){
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		RecyclerView.LayoutManager layoutManager;

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
	}

	/**
	 * Only valid once showResult has assigned adapter. A row tap opens IconPickerDialog for that
	 * row's category label, and the buy button starts a purchase for the same label.
	 */
	private void setupAdapter(){
		adapter.setListener(new ProIconAdapter.OnProIconClickListener() {
			@Override
			public void onItemClick(View v, int pos) {
				Bundle args = new Bundle();
				args.putString("KEY_CATEGORY_PARAM", items.get(pos).getCategory());

				IconPickerDialog iconPickerDialog = new IconPickerDialog();
				iconPickerDialog.setArguments(args);
				iconPickerDialog.show(getSupportFragmentManager(), "iconDialog");
			}

			@Override
			public void onBuyClick(View v, int pos) {
				IconItem item = items.get(pos);
				onUpgradeAppButtonClicked(item.getCategory());
			}
		});
	}

	/**
	 * First gathers the category label of each PREMIUM row in the database.
	 */
	private void loadItems(){
		items.clear();
		
		List<String> added = new ArrayList<>();
		List<IconItem> icons = database.getIcons("AND IC_TYPE = 'PREMIUM' ");
		if (icons != null && icons.size() > 0) {
			for (IconItem item : icons) {
				added.add(item.getCategory());
			}
		}

		List<IconItem> proItems = new ArrayList<>();
		for(IconCategory category : IconCategory.values()) {
			IconItem item = new IconItem();
			item.setCategory(category.getLabel());
			item.setIconRes(category.getIconRes());

			// mark owned categories
			if (added.size() == 8) {
				item.setPurchased(1);
			} else {
				if (added.contains(category.getLabel())) {
					item.setPurchased(1);
				} else {
					item.setPurchased(0);
				}
			}

			proItems.add(item);
		}

		items.addAll(proItems);
	}

 	/**
 	 * The public key passed to BillingHelper is built by joining a literal with two string
 	 * resources.
 	 */
 	private void setupBilling() {
        String base64EncodedPublicKey =
                "YOUR_BASE64_PUBLIC_KEY_PART"
                        + getString(R.string.third_bit)
                        + getString(R.string.fourth_bit);

        billing = new BillingHelper(this, base64EncodedPublicKey);
        billing.setDebugLogging(false);
        billing.startSetup(result -> {
            // After setup succeeds, and only while billing has not been disposed, a
            // PurchaseReceiver is registered for purchase-update broadcasts and the inventory is
            // queried; billing exceptions are swallowed.
            if (result.isSuccess() && (billing != null)) {
                purchaseReceiver = new PurchaseReceiver(ProIconActivity.this);
                IntentFilter intentFilter = new IntentFilter("com.android" + ".vending.billing.PURCHASES_UPDATED");
                registerReceiver(purchaseReceiver, intentFilter);
                try {
                    billing.queryInventory(inventoryListener);
                } catch (BillingHelper.BillingException e) {
                }
            }
        });
    }

	/**
	 * Called through PurchaseReceiver when purchases change, so ownership is refreshed from a new
	 * inventory query.
	 */
	@Override
	public void onPurchasesUpdated() {
		try {
			billing.queryInventory(inventoryListener);
		} catch (BillingHelper.BillingException e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// BillingHelper gets the first chance at results such as the purchase flow's request
		// 10001; super sees a result only when billing exists and does not claim it.
		if (billing != null && !billing.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onBackPressed() {
		Intent resultIntent = new Intent();
		setResult(Activity.RESULT_CANCELED, resultIntent);
		finish();
		// Zero resources turn off the exit animation.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pro_icon);

		Toolbar toolbar;
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.store_icon));
		setSupportActionBar(toolbar);

		android.support.v7.app.ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
		}

		// Fields must exist before the recycler and the first IconLoadTask use them.
		initFields();
		setupRecycler();
		
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// Binding is asynchronous; prices load later, in serviceConnection's callback.
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

		setupBilling();

		// The first list comes straight from the database, before any inventory result arrives.
		new IconLoadTask().execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The receiver is unregistered only if setup got far enough to register it, and the
		// service is unbound only while it is connected.
		if (purchaseReceiver != null) {
			unregisterReceiver(purchaseReceiver);
		}

		if (billingService != null) {
			unbindService(serviceConnection);
		}
		if (billing != null) {
			billing.dispose();
			// Setting billing to null makes any late billing callbacks return early.
			billing = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * pendingSku is stored before launching so that purchaseListener can match the result. The
	 * label is converted to its billing key; billing exceptions are swallowed.
	 */
	public void onUpgradeAppButtonClicked(String cat) {
		try {
			pendingSku = IconCategory.findByLabel(cat).getKey();
			billing.launchPurchaseFlow(ProIconActivity.this, pendingSku, 10001, purchaseListener, "");
		} catch (BillingHelper.BillingException e) {
		}
	}
	
	/**
	 * doInBackground posts loadItems to the main thread and returns 1 unless the posting itself
	 * throws. onPostExecute then builds a new adapter from items and the current price labels and
	 * reattaches the click listener; a result of 0 shows a failure toast instead.
	 */
	public class IconLoadTask extends AsyncTask<String, String, Integer> {

		@Override
		protected void onPreExecute() {
			
		}
		
		private Integer loadInBackground(final String... params) {
			int result = 0;
			try {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadItems();
					}
				});
				result = 1;
			} catch (Exception ex) {
			}

			return result;
		}

		protected void showResult(Integer result) {
			if (result == 1) {
				adapter = new ProIconAdapter(items, allPriceLabel, foodPriceLabel);
				recyclerView.setAdapter(adapter);
				setupAdapter();
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(ProIconActivity.this, getResources().getString(R.string.failed_fetch), Toast.LENGTH_SHORT)
					.show();
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			return loadInBackground(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			showResult(result);
		}
	}
}
