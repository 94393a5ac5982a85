// Stand-in for the billing library's purchase flow parameters and their builders.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class c_2 {
    final List<b_2> products;

    private c_2(List<b_2> products) {
        this.products = products;
    }

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private List<b_2> products = new ArrayList<>();

        public Builder b(List<b_2> list) {
            products = new ArrayList<>(list);
            return this;
        }

        public c_2 a() {
            return new c_2(products);
        }
    }

    public static class b_2 {
        final e_2 productDetails;

        private b_2(e_2 productDetails) {
            this.productDetails = productDetails;
        }

        public static Builder a() {
            return new Builder();
        }

        public static class Builder {
            private e_2 productDetails;

            public Builder b(e_2 details) {
                productDetails = details;
                return this;
            }

            public b_2 a() {
                return new b_2(productDetails);
            }
        }
    }
}
