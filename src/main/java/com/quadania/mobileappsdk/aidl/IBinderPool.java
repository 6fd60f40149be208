/*
 * Defines a one-method Binder contract: a client passes an integer code and gets back the binder
 * of the matching handler. Stub is the serving side. Its onTransact checks the interface token,
 * reads the code, calls queryBinder and writes the returned binder into the reply. Proxy is the
 * calling side. It writes the token and the code in that same order, then reads the binder out of
 * the reply. asInterface chooses between the two and returns the stub itself when the binder lives
 * in the caller's process, so no parcel is built.
 */
package com.quadania.mobileappsdk.aidl;

/**
 * Binder pool served by GiantRemoteService: hands out the binder of one handler per code. Written
 * by hand in the shape the aidl tool generates (the build has no aidl step).
 */
public interface IBinderPool extends android.os.IInterface {

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.quadania.mobileappsdk.aidl.IBinderPool {
        private static final java.lang.String DESCRIPTOR = "com.quadania.mobileappsdk.aidl.IBinderPool";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // attachInterface registers this object under DESCRIPTOR, which is what lets
            // queryLocalInterface find it from inside the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.quadania.mobileappsdk.aidl.IBinderPool interface,
         * generating a proxy if needed.
         */
        public static com.quadania.mobileappsdk.aidl.IBinderPool asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Non-null only when the binder was created in this process under the same descriptor;
            // a binder from another process yields null and is wrapped in a Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.quadania.mobileappsdk.aidl.IBinderPool))) {
                return ((com.quadania.mobileappsdk.aidl.IBinderPool) iin);
            }
            return new com.quadania.mobileappsdk.aidl.IBinderPool.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                // INTERFACE_TRANSACTION is the framework's descriptor query; answering with
                // DESCRIPTOR lets a remote caller check which interface it reached.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_queryBinder: {
                    // Throws SecurityException when the parcel does not start with the token the
                    // Proxy wrote, so the code is never read from a parcel meant for another
                    // interface.
                    data.enforceInterface(descriptor);
                    int _arg0;
                    _arg0 = data.readInt();
                    android.os.IBinder _result = this.queryBinder(_arg0);
                    reply.writeNoException();
                    // A null handler, as for an unknown code, travels as a null binder and comes
                    // back as null from readStrongBinder.
                    reply.writeStrongBinder(_result);
                    return true;
                }
                default: {
                    // Any other code goes to Binder's own handling, which returns false for user
                    // codes it does not know.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.quadania.mobileappsdk.aidl.IBinderPool {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public android.os.IBinder queryBinder(int binderCode) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                android.os.IBinder _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(binderCode);
                    // Flags 0 make this a blocking two-way call, so the calling thread waits until
                    // the service's onTransact returns.
                    mRemote.transact(Stub.TRANSACTION_queryBinder, _data, _reply, 0);
                    // Rethrows on this side an exception that the service wrote into the reply in
                    // place of writeNoException.
                    _reply.readException();
                    _result = _reply.readStrongBinder();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // a read throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Stub and Proxy share this code; if the two sides ever differ, the service falls into the
         * default branch.
         */
        static final int TRANSACTION_queryBinder = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    /**
     * @param binderCode 1 = account web pages (MainProAidlInterface), 2 = base web pages (ForumAidlInterface)
     * @return the handler's binder, or null for an unknown code
     */
    public android.os.IBinder queryBinder(int binderCode) throws android.os.RemoteException;
}
