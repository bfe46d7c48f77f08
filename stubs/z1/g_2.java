/* Stand-in for Play Billing's BillingResult: b() response code (0 ok, 1 user cancelled, 8 not owned), a() debug message. */
package z1;

public class g_2 {

    private final int code;
    private final String message;

    public g_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** Response code. */
    public int b() {
        return code;
    }

    /** Debug message. */
    public String a() {
        return message;
    }
}
