/*
 * Billing stand-in (no billing service can be had here): a completed purchase of one item.
 */
package com.melberel.singlesite.util;

public class Purchase {

    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
