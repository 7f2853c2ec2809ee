/*
 * Supplies the public key, payload and item catalog that BillingManager.init reads.
 */
package com.billing;

public interface StoreAsset { 
	String getPublicKey(); 
	/**
	 * Must not be null; each purchase's developer payload must equal it exactly.
	 */
	String getPayloadKey(); 
	StoreItem[] getStoreItems(); 
}
