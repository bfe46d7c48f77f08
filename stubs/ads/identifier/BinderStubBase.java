/* Stand-in for the Play services ads-identifier binder stub base: a local Binder registered under the
   service's descriptor (so AdvertisingIdServiceStub.asInterface finds it in-process) that answers the
   proxy's transactions 1 getAdvertisingId, 2 setAdTrackingLimited and 6 isAdTrackingLimited. */
package ads.identifier;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderStubBase extends Binder implements IInterface {

    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    protected BinderStubBase() {
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (!(this instanceof AdvertisingIdService) || (code != 1 && code != 2 && code != 6)) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        AdvertisingIdService service = (AdvertisingIdService) this;
        if (code == 1) {
            String id = service.getAdvertisingId();
            reply.writeNoException();
            reply.writeString(id);
        } else {
            boolean result = code == 2
                    ? service.setAdTrackingLimited(ParcelUtils.readBoolean(data))
                    : service.isAdTrackingLimited();
            reply.writeNoException();
            ParcelUtils.writeBoolean(reply, result);
        }
        return true;
    }
}
