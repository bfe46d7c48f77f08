/*
 * Checks the advertising-id binder client against a fake in-process binder. The fake records each
 * transaction code and argument and replies the way a remote service would. The proxy's calls, its
 * results and the way it carries a remote exception back are all checked through that fake.
 */
package ads.identifier;

import static org.junit.Assert.*;

import android.os.Binder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdServiceProxyTest {

    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    /**
     * Stands in for the remote service: it keeps the last transaction code and int argument, and
     * when fail is set it answers every call with that exception.
     */
    static class FakeBinder extends Binder {
        int code;
        Integer arg;
        RuntimeException fail;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            this.code = code;
            // Throws unless the caller wrote the same interface descriptor first, so each proxy
            // call is also checked for its descriptor token.
            data.enforceInterface(DESCRIPTOR);
            if (fail != null) {
                reply.writeException(fail);
                return true;
            }
            reply.writeNoException();
            if (code == 1) {
                reply.writeString("38400000-8cf0-11bd-b23e-10b96e40000d");
            } else {
                // Only code 2 carries an int argument; the boolean is sent as 0 or 1.
                if (code == 2) arg = data.readInt();
                // Only code 6 answers 1, so isAdTrackingLimited reports true while
                // setAdTrackingLimited reports false.
                reply.writeInt(code == 6 ? 1 : 0);
            }
            return true;
        }
    }

    @Test
    public void transactions() throws Exception {
        FakeBinder binder = new FakeBinder();
        AdvertisingIdService service = AdvertisingIdServiceStub.asInterface(binder);
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", service.getAdvertisingId());
        assertEquals(1, binder.code);
        assertFalse(service.setAdTrackingLimited(false));
        assertEquals(2, binder.code);
        assertEquals(Integer.valueOf(0), binder.arg);
        service.setAdTrackingLimited(true);
        assertEquals(Integer.valueOf(1), binder.arg);
        assertTrue(service.isAdTrackingLimited());
        assertEquals(6, binder.code);
        binder.fail = new IllegalStateException("no id");
        // The exception written into the reply must come back out of the proxy call as the same
        // type.
        assertThrows(IllegalStateException.class, service::getAdvertisingId);
    }

    @Test
    public void asInterfacePicksLocalOrProxy() {
        // A null binder gives no service at all.
        assertNull(AdvertisingIdServiceStub.asInterface(null));
        AdvertisingIdServiceStub local = new AdvertisingIdServiceStub() {
            public String getAdvertisingId() { return "local"; }
            public boolean setAdTrackingLimited(boolean b) { return b; }
            public boolean isAdTrackingLimited() { return false; }
        };
        assertSame(local, AdvertisingIdServiceStub.asInterface(local));
        // A binder that is not a stub itself gets wrapped in the proxy.
        assertTrue(AdvertisingIdServiceStub.asInterface(new FakeBinder()) instanceof AdvertisingIdServiceProxy);
    }
}
