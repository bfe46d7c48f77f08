/* Stand-in for Play Billing's BillingClient: connects with code 0, owns no purchase (the app stays unpaid),
   answers sku details for each sku asked, and every purchase flow ends cancelled (code 1). Only a test's own
   call, grantPurchaseForTest, gives the running application a purchase. */
package z1;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class c_2 {

    /** Purchases per application: a new application (each test's) starts with none. */
    private static final Map<Context, List<h_2>> PURCHASES = new WeakHashMap<>();

    private final Context appContext;
    private final j_2 updatesListener;

    private c_2(Context appContext, j_2 updatesListener) {
        this.appContext = appContext;
        this.updatesListener = updatesListener;
    }

    /** New builder. */
    public static Builder c(Context context) {
        return new Builder(context.getApplicationContext());
    }

    public static class Builder {

        private final Context appContext;
        private j_2 updatesListener;

        Builder(Context appContext) {
            this.appContext = appContext;
        }

        /** Purchases updated listener. */
        public Builder c(j_2 listener) {
            updatesListener = listener;
            return this;
        }

        /** Enable pending purchases. */
        public Builder b() {
            return this;
        }

        /** Build. */
        public c_2 a() {
            return new c_2(appContext, updatesListener);
        }
    }

    /** Test hook only: the application given owns this purchase from now on. */
    public static synchronized void grantPurchaseForTest(Context context, h_2 purchase) {
        Context app = context.getApplicationContext();
        if (!PURCHASES.containsKey(app)) {
            PURCHASES.put(app, new ArrayList<h_2>());
        }
        PURCHASES.get(app).add(purchase);
    }

    private List<h_2> purchases() {
        synchronized (c_2.class) {
            List<h_2> held = PURCHASES.get(appContext);
            return held == null ? new ArrayList<h_2>() : new ArrayList<>(held);
        }
    }

    /** Start connection. */
    public void f(e_2 listener) {
        listener.a(new g_2(0, ""));
    }

    /** Query purchases of a type. */
    public void d(String skuType, i_2 listener) {
        listener.a(new g_2(0, ""), purchases());
    }

    /** Query sku details: one per sku asked. */
    public void e(l_2 params, m_2 listener) {
        List<k_2> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new k_2(sku, params.getSkuType()));
        }
        listener.a(new g_2(0, ""), details);
    }

    /** Launch the billing flow: it ends cancelled. */
    public void b(Activity activity, f_2 params) {
        Log.i("BillingClient", "Purchase flow cancelled");
        if (updatesListener != null) {
            updatesListener.a(new g_2(1, "User canceled the purchase flow."), null);
        }
    }

    /** Acknowledge a purchase. */
    public void a(a_2 params, b_2 listener) {
        for (h_2 purchase : purchases()) {
            if (purchase.c() != null && purchase.c().equals(params.getPurchaseToken())) {
                purchase.setAcknowledged();
                listener.a(new g_2(0, ""));
                return;
            }
        }
        listener.a(new g_2(8, "Item not owned."));
    }
}
