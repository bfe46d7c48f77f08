/*
 * Base for binder proxies that holds the remote binder and its interface descriptor.
 * newRequestParcel starts each request with the descriptor token, and transactAndRead sends that
 * request and returns the reply.
 */
package ads.identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderProxyBase implements IInterface
{
	private final IBinder binder;
	private final String descriptor;
	
	protected BinderProxyBase(IBinder binder, String descriptor) {
		this.binder = binder;
		this.descriptor = descriptor;
	}
	
	protected final Parcel transactAndRead(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        // The request is recycled on every path, so callers must not reuse it. The reply is
        // recycled only on failure; otherwise the caller owns it and must recycle it.
        try {
            binder.transact(code, data, reply, 0);
            reply.readException();
        } catch (RuntimeException | RemoteException e) {
        	reply.recycle();
            throw e;
        } finally {
        	data.recycle();
        }
        return reply;
    }
	
	@Override
	public IBinder asBinder() {
		return binder;
	}
	
	protected final Parcel newRequestParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
		return parcel;
	}
}
