// Stands in for the hidden com.android.internal.telephony.ITelephony as it was below API 28, which
// CallReject reaches by reflection: the provided android-all (API 35) copy no longer has endCall()
// or silenceRinger(). An AIDL-style interface: Stub.asInterface gives the local object or a proxy
// that sends the calls to the binder as transactions.
package com.android.internal.telephony;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Declares only endCall and silenceRinger, while the platform's hidden ITelephony declares many
 * more methods, so the transaction codes here need not match the platform's.
 */
public interface ITelephony extends IInterface {

    boolean endCall() throws RemoteException;

    void silenceRinger() throws RemoteException;

    abstract class Stub extends Binder implements ITelephony {

        static final String DESCRIPTOR = "com.android.internal.telephony.ITelephony";
        static final int TRANSACTION_endCall = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_silenceRinger = IBinder.FIRST_CALL_TRANSACTION + 1;

        public static ITelephony asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ITelephony) {
                return (ITelephony) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ITelephony {

            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Parcel call(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            @Override
            public boolean endCall() throws RemoteException {
                Parcel reply = call(TRANSACTION_endCall);
                boolean ended = reply.readInt() != 0;
                reply.recycle();
                return ended;
            }

            @Override
            public void silenceRinger() throws RemoteException {
                call(TRANSACTION_silenceRinger).recycle();
            }
        }
    }
}
