/* Stand-in for Play Billing's PurchasesUpdatedListener: a(result, purchases or null) after a purchase flow. */
package z1;

import java.util.List;

public interface j_2 {

    void a(g_2 billingResult, List<h_2> purchases);
}
