package com.billing;

/**
 * StoreItem class. This class represents the Portfolio of InApp Billings.
 * Products&Services will be available for Application to purchase.
 */

public class StoreItem {
	/**
	 * Types of InApp Products. It can be either Managed, meaning that this
	 * purchase is managed by the Application.
	 * 
	 * Unmanaged meaning this can only be used once.
	 * 
	 * Subscribed meaning this can only be purchased as subscription
	 */
	public enum Type {
		/**
		 * BillingManager restores MANAGED items and consumes UNMANAGED ones after purchase or
		 * restore.
		 */
		MANAGED, UNMANAGED, SUBSCRIBED
	}

	// Item identifier
	private String itemId = null;

	// item type
	private Type itemType = null;

	/**
	 * 
	 * @param sItemId
	 *            - Identifier of the product/service
	 * @param type
	 *            - Type of the product/service. Values can be any value that
	 *            StoreItem.Type describes.
	 */

	public StoreItem(String sItemId, Type type) {
		// sItemId must be non-null, because BillingManager compares it with equals and queries
		// inventory by it.
		itemId = sItemId;
		itemType = type;
	}

	/**
	 * Get the Identifier of the InApp purchase Item
	 */

	public String getItemId() {
		return itemId;
	}

	/**
	 * Get the Type of the InApp purchase Item
	 */

	public Type getItemType() {
		return itemType;
	}

}
