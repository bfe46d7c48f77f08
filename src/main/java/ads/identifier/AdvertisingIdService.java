/*
 * Binder interface for reading the advertising ID and for reading or setting the limit-ad-tracking
 * flag.
 */
package ads.identifier;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdvertisingIdService extends IInterface {

	String getAdvertisingId() throws RemoteException;
	boolean setAdTrackingLimited(boolean trackingLimited) throws RemoteException;
	boolean isAdTrackingLimited() throws RemoteException;

}
