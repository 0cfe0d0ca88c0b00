package com.taltavik.billing.iab;

/**
 * Declares no methods, so any implementation is only a marker type.
 */
public interface PurchaseListener {
}
