// Stand-in for the billing library's product details: b() the id, a() the one-time offer, if any.
package com.android.billingclient.api;

public class e_2 {
    private final String productId;
    private final a_2 offer;

    e_2(String productId, String formattedPrice) {
        this.productId = productId;
        this.offer = formattedPrice == null ? null : new a_2(formattedPrice);
    }

    public String b() {
        return productId;
    }

    public a_2 a() {
        return offer;
    }

    public static class a_2 {
        private final String formattedPrice;

        a_2(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String a() {
            return formattedPrice;
        }
    }
}
