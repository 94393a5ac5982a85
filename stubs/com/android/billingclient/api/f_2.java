// Stand-in for the billing library's product details query and its builders.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class f_2 {
    final List<b_2> products;

    private f_2(List<b_2> products) {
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

        public f_2 a() {
            return new f_2(products);
        }
    }

    public static class b_2 {
        final String productId;

        private b_2(String productId) {
            this.productId = productId;
        }

        public static Builder a() {
            return new Builder();
        }

        public static class Builder {
            private String productId;

            public Builder b(String id) {
                productId = id;
                return this;
            }

            /**
             * The type is ignored here; the library's product builder requires it and fails to
             * build without it.
             */
            public Builder c(String type) {
                return this;
            }

            public b_2 a() {
                return new b_2(productId);
            }
        }
    }
}
