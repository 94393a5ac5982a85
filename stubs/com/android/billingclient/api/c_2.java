// Stand-in for the billing library's purchase flow parameters and their builders.
package com.android.billingclient.api;

import java.util.List;

public class c_2 {
    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Drops the list; the library's builder keeps it for the flow.
         */
        public Builder b(List<b_2> list) {
            return this;
        }

        public c_2 a() {
            return new c_2();
        }
    }

    public static class b_2 {
        public static Builder a() {
            return new Builder();
        }

        public static class Builder {
            public Builder b(e_2 details) {
                return this;
            }

            public b_2 a() {
                return new b_2();
            }
        }
    }
}
