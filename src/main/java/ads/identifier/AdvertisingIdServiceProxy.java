/*
 * Client side of the advertising ID binder interface. Each call builds a request headed by the
 * interface token, sends it with a fixed transaction code through the base class, reads the result
 * from the reply and then recycles the reply.
 */
package ads.identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdServiceProxy extends BinderProxyBase implements AdvertisingIdService{

	AdvertisingIdServiceProxy(IBinder binder) {
		super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
	}

	@Override
	public final boolean setAdTrackingLimited(boolean isAdTrackingLimited) throws RemoteException {
		Parcel data = newRequestParcel();
		ParcelUtils.writeBoolean(data, isAdTrackingLimited);
		// transactAndRead has already recycled the request and consumed the reply's exception
		// header, so only the boolean result is left to read.
		Parcel reply = transactAndRead(2, data);
		boolean result = ParcelUtils.readBoolean(reply);
		reply.recycle();
		return result;
	}
	
	@Override
	public final String getAdvertisingId() throws RemoteException {
		Parcel reply = transactAndRead(1, newRequestParcel());
		String result = reply.readString();
		reply.recycle();
		return result;
	}

	@Override
	public final boolean isAdTrackingLimited() throws RemoteException {
		Parcel reply = transactAndRead(6, newRequestParcel());
		boolean result = ParcelUtils.readBoolean(reply);
		reply.recycle();
		return result;
	}
}
