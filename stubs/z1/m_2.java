/* Stand-in for Play Billing's SkuDetailsResponseListener: a(result, sku details). */
package z1;

import java.util.List;

public interface m_2 {

    void a(g_2 billingResult, List<k_2> skuDetailsList);
}
