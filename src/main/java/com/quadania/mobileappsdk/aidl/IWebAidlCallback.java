/*
 * Carries an action result from one process back to a web page process over Binder. The page side
 * implements Stub and sends it along with a request. The other side holds a Proxy whose onResult
 * writes the type, the action and the JSON into a parcel. Stub.onTransact reads them back in the
 * same order and calls the implementation. asInterface skips the parcel when both ends share a
 * process. The call is not oneway, so the sender waits until onResult has finished on the
 * receiving side.
 */
package com.quadania.mobileappsdk.aidl;

/**
 * Callback from the game's main process back to a web page process. Written by hand in the shape
 * the aidl tool generates (the build has no aidl step).
 */
public interface IWebAidlCallback extends android.os.IInterface {

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.quadania.mobileappsdk.aidl.IWebAidlCallback {
        private static final java.lang.String DESCRIPTOR = "com.quadania.mobileappsdk.aidl.IWebAidlCallback";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.quadania.mobileappsdk.aidl.IWebAidlCallback interface,
         * generating a proxy if needed.
         */
        public static com.quadania.mobileappsdk.aidl.IWebAidlCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Non-null only when this Stub was built in the calling process; in that case onResult
            // runs as a direct method call.
            if (((iin != null) && (iin instanceof com.quadania.mobileappsdk.aidl.IWebAidlCallback))) {
                return ((com.quadania.mobileappsdk.aidl.IWebAidlCallback) iin);
            }
            return new com.quadania.mobileappsdk.aidl.IWebAidlCallback.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_onResult: {
                    // The token check stops a parcel meant for another interface from being read
                    // as onResult arguments.
                    data.enforceInterface(descriptor);
                    int _arg0;
                    // Reads must follow the Proxy's write order (int, string, string); swapping
                    // them would mix up the action and the JSON.
                    _arg0 = data.readInt();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    java.lang.String _arg2;
                    _arg2 = data.readString();
                    this.onResult(_arg0, _arg1, _arg2);
                    // Tells the Proxy's readException that onResult completed without an
                    // exception.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.quadania.mobileappsdk.aidl.IWebAidlCallback {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onResult(int type, java.lang.String action, java.lang.String json) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    // writeString also encodes null, so a null action or null JSON comes out as
                    // null from readString on the other side.
                    _data.writeString(action);
                    _data.writeString(json);
                    // Blocks the caller until the page side's onTransact returns.
                    mRemote.transact(Stub.TRANSACTION_onResult, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Reusing FIRST_CALL_TRANSACTION does not clash with the other interfaces, because each
         * binder reads codes only in its own onTransact.
         */
        static final int TRANSACTION_onResult = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    /**
     * @param type   result type (1 = handled)
     * @param action the action the web page asked for
     * @param json   result data of the action, may be null
     */
    public void onResult(int type, java.lang.String action, java.lang.String json) throws android.os.RemoteException;
}
