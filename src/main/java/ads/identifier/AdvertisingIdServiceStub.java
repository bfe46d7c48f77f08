/*
 * Turns a raw IBinder into the advertising ID interface: it returns the in-process object when the
 * binder has one, and otherwise wraps the binder in a proxy.
 */
package ads.identifier;

import android.os.IBinder;
import android.os.IInterface;

public abstract class AdvertisingIdServiceStub extends BinderStubBase implements AdvertisingIdService {
	
	private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
	
	public static AdvertisingIdService asInterface(IBinder binder) {
		if(binder == null) {
			return null;
		}
		IInterface local = binder.queryLocalInterface(DESCRIPTOR);
		if(local instanceof AdvertisingIdService) {
			return (AdvertisingIdService) local;
		}
		return new AdvertisingIdServiceProxy(binder);
	}
}
