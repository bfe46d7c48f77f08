/* Stand-in for the Cast framework's CastStateListener: a(state) with 1 no devices, 2 not connected,
   3 connecting, 4 connected. */
package v3;

public interface d_2 {

    void a(int state);
}
