/*
 * Declares a Binder interface with one call that sends a request Bundle to a remote service and
 * gets an optional response Bundle back. Stub.asInterface turns an IBinder into an implementation.
 * It uses the same-process object when the binder holds one for the interface descriptor, and
 * otherwise wraps the binder in Proxy. Proxy writes the descriptor and a flagged Bundle into a
 * Parcel, makes a blocking transaction and reads back the optional Bundle.
 */
package app.referrer;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 *  Proxied InstallReferrerService.
 */
public interface InstallReferrerService extends IInterface {
    Bundle getInstallReferrer(Bundle requestData) throws RemoteException;

    abstract class Stub extends Binder implements InstallReferrerService {
        public static InstallReferrerService asInterface(IBinder binder) {
            // A null binder gives null rather than a proxy.
            if (binder == null) {
                return null;
            } else {
                IInterface localInterface = binder.queryLocalInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
                // queryLocalInterface is non-null only for a Binder in this process registered
                // under that descriptor; otherwise calls go through Proxy.
                return (localInterface != null && localInterface instanceof InstallReferrerService) ? (InstallReferrerService) localInterface : new Proxy(binder);
            }
        }

        private static class Proxy implements InstallReferrerService {
            private IBinder binder;

            Proxy(IBinder remote) {
                this.binder = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.binder;
            }

            @Override
            public Bundle getInstallReferrer(Bundle requestData) throws RemoteException {
                Parcel requestParcel = Parcel.obtain();
                Parcel responseParcel = Parcel.obtain();

                //Send the request parcel and read the response
                try {
                    requestParcel.writeInterfaceToken("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
                    // An int of 1 or 0 marks whether a Bundle follows; the reply is read with the
                    // same convention below.
                    if (requestData != null) {
                        requestParcel.writeInt(1);
                        requestData.writeToParcel(requestParcel, 0);
                    } else {
                        requestParcel.writeInt(0);
                    }

                    // FIRST_CALL_TRANSACTION selects getInstallReferrer; flag 0 waits for the reply
                    // instead of a one-way call.
                    this.binder.transact(IBinder.FIRST_CALL_TRANSACTION, requestParcel, responseParcel, 0);
                    // Rethrows any exception the remote side wrote into the reply, before the
                    // result is read.
                    responseParcel.readException();
                    Bundle responseData;
                    if (responseParcel.readInt() != 0) {
                        responseData = Bundle.CREATOR.createFromParcel(responseParcel);
                        return responseData;
                    } else {
                        responseData = null;
                    }

                    return responseData;
                } finally {
                    // Both parcels came from the pool via obtain and go back in finally, also when
                    // transact or readException throws.
                    responseParcel.recycle();
                    requestParcel.recycle();
                }
            }
        }
    }
}
