/* Stand-in for Play Billing's AcknowledgePurchaseParams: b() builder, b(token), a() build. */
package z1;

public class a_2 {

    private String purchaseToken;

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /** New builder. */
    public static Builder b() {
        return new Builder();
    }

    public static class Builder {

        private final a_2 params = new a_2();

        /** Purchase token. */
        public Builder b(String token) {
            params.purchaseToken = token;
            return this;
        }

        /** Build. */
        public a_2 a() {
            return params;
        }
    }
}
