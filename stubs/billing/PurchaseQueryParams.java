// Stand-in for the billing library's purchase query parameters.
package billing;

public class PurchaseQueryParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setProductType(String type) {
            return this;
        }

        public PurchaseQueryParams build() {
            return new PurchaseQueryParams();
        }
    }
}
