/* Stand-in for Play Billing's AcknowledgePurchaseResponseListener: a(result). */
package z1;

public interface b_2 {

    void a(g_2 billingResult);
}
