/* Stand-in for Play Billing's SkuDetails: a product the store offers. */
package z1;

public class k_2 {

    private final String sku;
    private final String type;

    public k_2(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }
}
