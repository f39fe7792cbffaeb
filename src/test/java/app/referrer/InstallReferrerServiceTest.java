/*
 * Hand-builds a Binder that plays the install referrer service and checks that the generated proxy
 * sends the request Bundle through a Parcel and reads the reply Bundle back.
 */
package app.referrer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerServiceTest {

    @Test
    public void proxyAsksTheServiceForTheReferrer() throws Exception {
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // This throws unless the proxy wrote the same interface token first, so it checks
                // that the proxy talks to the right service.
                data.enforceInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
                // An int flag comes before the Bundle, and zero means null. The proxy must write a
                // non-zero flag, or request.getString would fail on the next line.
                Bundle request = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                Bundle result = new Bundle();
                result.putString("install_referrer", "utm_source=" + request.getString("package_name"));
                reply.writeNoException();
                // Writing 1 ahead of the Bundle tells the proxy's reader that a non-null result
                // follows.
                reply.writeInt(1);
                result.writeToParcel(reply, 0);
                // Only transaction code 1 counts as handled, so the proxy must use code 1 for
                // getInstallReferrer.
                return code == 1;
            }
        };
        Bundle request = new Bundle();
        request.putString("package_name", "com.telbelio.classicludofree");
        Bundle answer = InstallReferrerService.Stub.asInterface(service).getInstallReferrer(request);
        assertEquals("utm_source=com.telbelio.classicludofree", answer.getString("install_referrer"));
        // Passing a null binder to asInterface gives no proxy at all.
        assertNull(InstallReferrerService.Stub.asInterface(null));
    }
}
