/* Stand-in for Play Billing's BillingClientStateListener: a(result) setup finished, b() disconnected. */
package z1;

public interface e_2 {

    void a(g_2 billingResult);

    void b();
}
