/* Stand-in for Play Billing's SkuDetailsParams: c() builder a_2, b(skus), c(type), a() build. */
package z1;

import java.util.ArrayList;
import java.util.List;

public class l_2 {

    private List<String> skus = new ArrayList<>();
    private String type;

    public List<String> getSkusList() {
        return skus;
    }

    public String getSkuType() {
        return type;
    }

    /** New builder. */
    public static a_2 c() {
        return new a_2();
    }

    /** Builder. */
    public static class a_2 {

        private final l_2 params = new l_2();

        /** Skus. */
        public a_2 b(List<String> skus) {
            params.skus = new ArrayList<>(skus);
            return this;
        }

        /** Sku type. */
        public a_2 c(String type) {
            params.type = type;
            return this;
        }

        /** Build. */
        public l_2 a() {
            return params;
        }
    }
}
