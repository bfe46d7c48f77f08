/* Stand-in for Play Billing's PurchasesResponseListener: a(result, purchases). */
package z1;

import java.util.List;

public interface i_2 {

    void a(g_2 billingResult, List<h_2> purchases);
}
