package com.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.billing.util.IabHelper;
import com.billing.util.IabResult;
import com.billing.util.Inventory;
import com.billing.util.Purchase;

import java.util.ArrayList;
import java.util.List;

/**
 * BillingManager class. This class implements the In-App Billing system for
 * products running on Google Play.
 */
public class BillingManager {
	// Object to be used to handle all activities of purchase
	private static IabHelper mHelper = null;

	// Application activity context
	private static Activity mActivity = null;

	// Public key for the billing system
	private static String mPublicKey = null;

	// Sample payload string to be passed to the Google Play server while
	// initiating a purchase request.
	static String mPayload = null;

	// Billing Manager Instance
	private static BillingManager mBillingManager = null;

	// Customizable StoreItem Array
	private static StoreItem[] mStoreItems = null;

	// Items Id array needs to be queries.
	private static List<String> mSkuToQuery = new ArrayList<String>();

	// Debug caption for the Billing Manager
	final static String TAG = "BillingManager";

	// Billing Manager Version
	private static final String mVersion = "1.5.0";

	// Sharedprefs save key
	final static String PREFS_KEY_PURCHASE = "purchase_restored";

	/**
	 * Notifies the native side that a purchased item has been restored.
	 * 
	 * @param itemId
	 *            String item id that was restored
	 */
	native void onPurchaseRestore(String itemId);

	/**
	 * Notifies the native side that a purchase completed successfully.
	 * 
	 * @param itemId
	 *            String item id that was purchased
	 */
	native void onPurchaseSuccess(String itemId);

	/**
	 * Notifies the native side that the initiated purchase operation failed.
	 * 
	 * @param error
	 *            String error message.
	 */
	native void onPurchaseError(String error);

	/**
	 * Notifies the native side that the purchase operation was cancelled.
	 * 
	 * @param item
	 *            String id of the cancelled item
	 */
	native void onPurchaseCancel(String item);

	/**
	 * Notifies the native side that the billing helper is set up and ready
	 * for purchasing.
	 */
	native void onPurchaseSetup();

	/**
	 * Returns the plugin version.
	 * 
	 * @return String version of the Billing Manager
	 */

	public static String getVersion() {
		return mVersion;
	}

	/**
	 * Only init creates the instance. Every callback dereferences mBillingManager, so init must
	 * run before open.
	 */
	private BillingManager() {

	}

	// Listener that's called when we finish querying the items and subscriptions we
	// own
	static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Clears the busy flags on every exit unless a consume was started. In that case
		// mConsumeFinishedListener clears them instead.
		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");
			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null) {
				mBillingManager.mIsRunning = false;
				mBillingManager.mIsRestoring = false;
				Log.e(TAG, "Failed to query inventory.");
				return;
			}
			// Is it a failure?
			if (result.isFailure()) {
				mBillingManager.mIsRunning = false;
				mBillingManager.mIsRestoring = false;
				Log.e(TAG, "Failed to query inventory: " + result);
				return;
			} else {

				// Check for items we own. Notice that for each item, we check
				// if
				// we already have it. If we do, we don't need to restore
				// another
				// one of the same.
				for (int i = 0; i < mStoreItems.length; i++) {
					StoreItem item = mStoreItems[i];
					// Get the purchase for the current item
					Purchase purchase = inventory.getPurchase(item.getItemId());
					// Check if the purchased item is valid
					if (purchase != null && verifyDeveloperPayload(purchase)) {
						// if it is a managed item, do nothing just notify the
						// JNI with a restored item
						Log.d(TAG, purchase.toString());
						// Clearing these does not allow buying while an earlier consume is
						// pending, because mIsAsyncReq stays true.
						if (item.getItemType() == StoreItem.Type.MANAGED) {
							Log.d(TAG, "Query inventory finished.");
							mBillingManager.onPurchaseRestore(purchase.getSku());
							mBillingManager.mIsRestoring = false;
							mBillingManager.mIsRunning = false;
						}
						// Consume the unmanaged items from the Application
						else if (item.getItemType() == StoreItem.Type.UNMANAGED) {
							mBillingManager.mIsRestoring = true;
							mBillingManager.mIsRunning = true;
							if (!mBillingManager.mIsAsyncReq) {
								mBillingManager.mIsAsyncReq = true;
								mHelper.consumeAsync(purchase,
										mConsumeFinishedListener);
							}
						}
					}
				}
				// When no consume was started, nothing else will reset these flags.
				if (!mBillingManager.mIsAsyncReq) {
					mBillingManager.mIsRestoring = false;
					mBillingManager.mIsRunning = false;
				}
				Log.d(TAG, "Query inventory was successful.");
				return;
			}
		}
	};

	/**
	 * This is the item picked by the last buyMarketItem call, and it is null before any call. The
	 * purchase listener reads it to choose between notifying and consuming.
	 */
	private static StoreItem mStoreItem = null;

	// Callback to be held when purchase process finished from Google Play.
	static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			mBillingManager.mIsRunning = false;
			int response = result.getResponse();
			Log.d(TAG, "Purchase finished: " + result + ", purchase: "
					+ purchase);
			// If safety check fails then return from here.
			if (mHelper == null) {
				mBillingManager
						.onPurchaseError("Payment Helper has been disposed.");
				return;
			}
			// if item purchase cancelled
			if (result.isFailure()) {
				// A user cancel is reported with the selected item's id. Every other failure code
				// goes to onPurchaseError.
				if (response == IabHelper.IABHELPER_USER_CANCELLED) {
					mBillingManager.onPurchaseCancel(mStoreItem
							.getItemId());
				} else {
					String msg = "Error purchasing: " + response;
					Log.e(TAG, msg);
					mBillingManager.onPurchaseError(msg);
				}
				return;
			}

			// The payload returned by Play must equal mPayload exactly, which is the payload sent
			// when the flow was launched.
			if (!verifyDeveloperPayload(purchase)) {
				String msg = "Error purchasing. Authenticity verification failed.";
				Log.e(TAG, msg);
				mBillingManager.onPurchaseError(msg);
				return;
			}

			if (mStoreItem.getItemType() == StoreItem.Type.MANAGED) {
				Log.d(TAG, "Purchased a managed item");
				mBillingManager.onPurchaseSuccess(purchase.getSku());
			} else if (mStoreItem.getItemType() == StoreItem.Type.UNMANAGED) {
				Log.d(TAG, "Consuming started for unmanaged item");
				mBillingManager.mIsRunning = true;
				// This guard keeps at most one consumeAsync in flight.
				if (!mBillingManager.mIsAsyncReq) {
					mBillingManager.mIsAsyncReq = true;
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				}
			}

		}
	};

	// Callback to be held when consume process finished from Google Play.
	// Once the item is Unmanaged that user cannot access again
	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);
			// These flags are cleared before the disposed check, so a closed helper never leaves
			// buying blocked.
			mBillingManager.mIsAsyncReq = false;
			mBillingManager.mIsRunning = false;
			// if we were disposed of in the meantime, quit.
			if (mHelper == null) {
				mBillingManager.mIsRestoring = false;
				return;
			}

			if (result.isSuccess()) {
				Log.d(TAG, "Item consumed by user.");
				// if it is an ongoing restore process
				if (mBillingManager.mIsRestoring) {
					mBillingManager.onPurchaseRestore(purchase.getSku());
				} else
					mBillingManager.onPurchaseSuccess(purchase.getSku());
				mBillingManager.mIsRestoring = false;
			} else {
				complain("Error while consuming: " + result);
				// The error callback receives the sku here, not a message.
				mBillingManager.onPurchaseError(purchase.getSku());
			}

			Log.d(TAG, "End consumption flow.");
		}
	};

	// Indicates if it is a item restore process
	private boolean mIsRestoring = false;

	// Indicates if there is an ongoing purchase operation
	private boolean mIsRunning = false;
	/**
	 * This is true while a consumeAsync is outstanding. Only the consume listener or close clears
	 * it.
	 */
	private boolean mIsAsyncReq = false;

	/**
	 * Call this method to initiate the billings of products. Products&Services
	 * catalogs should register on Google Play store before the Application is
	 * ready to initiate purchase request. The product information MUST include
	 * product item ID&their product types (Managed items are restored,
	 * Unmanaged items are consumed).
	 * 
	 * @param activity
	 *            Activity used for the purchase flow.
	 * @param asset
	 *            StoreAsset is an interface associated with the catalogs. The
	 *            catalog products information must be in the StoreItems list.
	 */
	public static void init(Activity activity, StoreAsset asset) {
		// asset, its payload key and its item array must be non-null, since each is dereferenced
		// below.
		mActivity = activity;
		mPublicKey = asset.getPublicKey();
		mPayload = asset.getPayloadKey();
		mStoreItems = asset.getStoreItems();

		// A new instance replaces any earlier one, so all three busy flags start false.
		mBillingManager = new BillingManager();

		// An empty payload is only logged, and init still completes.
		if (mPayload.isEmpty()) {
			complain("Payload string is empty. Make sure you have setup a unique key in StoreAsset");
		}

		// mSkuToQuery is never cleared, so each init call appends its ids again.
		for (int i = 0; i < mStoreItems.length; i++) {
			mSkuToQuery.add(mStoreItems[i].getItemId());
		}
		Log.d(TAG, "Android Billing Library Version : " + mVersion);
	}

	/**
	 * This method should be called on Application onCreate() method.
	 * Application helper is created to service the purchase operations and
	 * configure to help restore the purchase items from Google Play server
	 * 
	 */
	public static void open() {
		// Reopening disposes the old helper first, which also resets the busy flags.
		if (mHelper != null)
			close();
		mHelper = new IabHelper(mActivity, mPublicKey);
		mHelper.enableDebugLogging(true);
		// Purchases stay blocked until setup and the inventory query report back.
		mBillingManager.mIsRunning = true;
		Log.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (result.isFailure()) {
					Toast toast = Toast.makeText(mActivity,
							"Google Play billing is unsupported.",
							Toast.LENGTH_LONG);
					toast.show();
					return;
				} else {
					Log.d(TAG, "Setup finished.");
					// Have we been disposed of in the meantime? If so, quit.
					if (mHelper == null) {
						mBillingManager.mIsRunning = false;
						mBillingManager.mIsRestoring = false;

						String msg = "Please update your Play Store for billing support.";
						warn(msg);
						mBillingManager.onPurchaseError(msg);
						return;
					} else {
						if (!result.isSuccess()) {
							mBillingManager.mIsRunning = false;
							mBillingManager.mIsRestoring = false;

							String msg = "Please update your Play Store for billing support.";
							warn(msg);
							complain("Problem setting up in-app billing: "
									+ result);
							mBillingManager.onPurchaseError(msg);
							return;
						} else {
							// IAB is fully set up. Now, let's get an inventory
							// of stuff we own.
							mBillingManager.onPurchaseSetup();
							// This is set before the query so consumes triggered by it are
							// reported as restores.
							mBillingManager.mIsRestoring = true;
							mHelper.queryInventoryAsync(
									mGotInventoryListener, mSkuToQuery);
							return;
						}

					}
				}
			}
		});
	}

	/**
	 * This method is responsible to start the purchase item operations. Before
	 * calling this method you should call the init() and the open()to help
	 * launch the purchase activity. The results of the purchase operations are
	 * reported through onPurchaseSuccess(String itemId),
	 * onPurchaseError(String msg) and onPurchaseCancel(String itemId).
	 * 
	 * @param marketItemId
	 *            The item to purchase
	 */
	public static void buyMarketItem(final String marketItemId) {
		// While any operation is pending the request is dropped, and the native side gets no
		// callback.
		if (mBillingManager.mIsRestoring || mBillingManager.mIsRunning
				|| mBillingManager.mIsAsyncReq)
			return;
		boolean isFound = false;
		for (StoreItem item : mStoreItems) {
			if (item.getItemId().equals(marketItemId)) {
				// mStoreItem must be set before launching, since the finish listener reads it.
				mStoreItem = item;
				Log.d(TAG, "buying item : " + marketItemId);
				isFound = true;
				mHelper.launchPurchaseFlow(mActivity, marketItemId, RC_REQUEST,
						mPurchaseFinishedListener, mPayload);
				break;
			}
		}
		// An unknown id is only logged, and no native callback is made.
		if (!isFound)
			complain("Item not found in asset");
	}

	// Request code for the activities
	final static int RC_REQUEST = 10001; // arbitrary code, must be >= 0

	/**
	 * This method should be called on Activity onActivityResult() method.
	 */
	public static boolean onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Before open or after close, false is returned so the caller handles the result itself.
		if (mHelper == null)
			return false;
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Verifies the developer payload of a purchase against the payload key
	 * from the StoreAsset.
	 * 
	 * @return boolean true, if the payload matches; false otherwise.
	 */
	static boolean verifyDeveloperPayload(Purchase p) {
		boolean isVerified = true;
		Log.d(TAG, "Response Payload received for item : " + p.getSku());
		String payload = p.getDeveloperPayload();

		// mPayload must be non-null. A null payload from the purchase yields false.
		if (mPayload.equals(payload))
			isVerified = true;
		else {
			isVerified = false;
			complain("Developer payload verification failed for item : "
					+ p.getSku());
		}

		return isVerified;
	}

	/**
	 * Closes the Billing Helper. This method can be called on Application ends.
	 */

	public static void close() {
		// close requires init to have run, because it dereferences mBillingManager.
		mBillingManager.mIsRunning = false;
		mBillingManager.mIsRestoring = false;
		mBillingManager.mIsAsyncReq = false;

		Log.d(TAG, "Destroying helper.");
		if (mHelper != null) {
			mHelper.dispose();
			// After this, pending listeners see a null helper and take their disposed branch.
			mHelper = null;
		}
	}

	static void warn(String msg) {
	}

	static void complain(String message) {
		Log.e(TAG, "**** BillingManager Error: " + message);
	}

	/**
	 * The flag is read from preferences scoped to mActivity and defaults to false when never
	 * saved.
	 */
	boolean isPurchaseRestore() {
		SharedPreferences sp = mActivity.getPreferences(Context.MODE_PRIVATE);
		return sp.getBoolean(PREFS_KEY_PURCHASE, false);
	}

	void setPurchaseRestore(boolean restore) {
		SharedPreferences pref = mActivity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(PREFS_KEY_PURCHASE, restore);
		// commit writes synchronously before returning.
		edit.commit();
	}
}
