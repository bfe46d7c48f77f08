/* Stand-in for Play Billing's Purchase: e() skus, b() state (1 purchased), c() token, f() acknowledged.
   The billing stand-in owns none; only a test makes one (see c_2.grantPurchaseForTest). */
package z1;

import java.util.ArrayList;
import java.util.List;

public class h_2 {

    private final ArrayList<String> skus;
    private final int purchaseState;
    private final String purchaseToken;
    private boolean acknowledged;

    public h_2(List<String> skus, int purchaseState, String purchaseToken, boolean acknowledged) {
        this.skus = new ArrayList<>(skus);
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
        this.acknowledged = acknowledged;
    }

    /** Skus. */
    public ArrayList<String> e() {
        return skus;
    }

    /** Purchase state: 1 purchased, 2 pending. */
    public int b() {
        return purchaseState;
    }

    /** Purchase token. */
    public String c() {
        return purchaseToken;
    }

    /** Is acknowledged. */
    public boolean f() {
        return acknowledged;
    }

    void setAcknowledged() {
        acknowledged = true;
    }
}
