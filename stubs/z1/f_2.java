/* Stand-in for Play Billing's BillingFlowParams: b() builder, b(skuDetails), a() build. */
package z1;

public class f_2 {

    private k_2 skuDetails;

    public k_2 getSkuDetails() {
        return skuDetails;
    }

    /** New builder. */
    public static Builder b() {
        return new Builder();
    }

    public static class Builder {

        private final f_2 params = new f_2();

        /** Sku details. */
        public Builder b(k_2 skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        /** Build. */
        public f_2 a() {
            return params;
        }
    }
}
