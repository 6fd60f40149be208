/*
 * Carries a web page's request to another process over Binder: a level, an action name, JSON
 * parameters and an optional IWebAidlCallback binder for the answer. Proxy.handleWebAction
 * flattens these into a parcel. Stub.onTransact rebuilds them in the same order, turns the
 * received callback binder back into an IWebAidlCallback through that interface's asInterface, and
 * then calls the implementation. The method returns nothing, so a result can come back only
 * through the callback. The sender stays blocked until handleWebAction returns.
 */
package com.quadania.mobileappsdk.aidl;

/**
 * Request from a web page process to the game's main process. Written by hand in the shape the
 * aidl tool generates (the build has no aidl step).
 */
public interface IWebAidlInterface extends android.os.IInterface {

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.quadania.mobileappsdk.aidl.IWebAidlInterface {
        private static final java.lang.String DESCRIPTOR = "com.quadania.mobileappsdk.aidl.IWebAidlInterface";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.quadania.mobileappsdk.aidl.IWebAidlInterface interface,
         * generating a proxy if needed.
         */
        public static com.quadania.mobileappsdk.aidl.IWebAidlInterface asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Non-null only for a Stub in the same process, which turns the request into a direct
            // call.
            if (((iin != null) && (iin instanceof com.quadania.mobileappsdk.aidl.IWebAidlInterface))) {
                return ((com.quadania.mobileappsdk.aidl.IWebAidlInterface) iin);
            }
            return new com.quadania.mobileappsdk.aidl.IWebAidlInterface.Stub.Proxy(obj);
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
                case TRANSACTION_handleWebAction: {
                    // The token check keeps a foreign parcel from being read as request arguments.
                    data.enforceInterface(descriptor);
                    int _arg0;
                    // Reads must match the Proxy's write order (int, string, string, binder), or
                    // the fields land in the wrong parameters.
                    _arg0 = data.readInt();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    java.lang.String _arg2;
                    _arg2 = data.readString();
                    com.quadania.mobileappsdk.aidl.IWebAidlCallback _arg3;
                    // A callback binder from another process becomes an IWebAidlCallback Proxy, so
                    // calling onResult on it crosses back into the page's process; a null binder
                    // gives a null callback.
                    _arg3 = com.quadania.mobileappsdk.aidl.IWebAidlCallback.Stub.asInterface(data.readStrongBinder());
                    this.handleWebAction(_arg0, _arg1, _arg2, _arg3);
                    // Tells the Proxy's readException that handleWebAction completed without an
                    // exception.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.quadania.mobileappsdk.aidl.IWebAidlInterface {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void handleWebAction(int level, java.lang.String action, java.lang.String jsonParams, com.quadania.mobileappsdk.aidl.IWebAidlCallback callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(level);
                    _data.writeString(action);
                    _data.writeString(jsonParams);
                    // Only the callback's binder crosses the process boundary; a null callback is
                    // sent as a null binder, so the receiver also sees null.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // Blocks the page's thread until the receiving side's onTransact has returned.
                    mRemote.transact(Stub.TRANSACTION_handleWebAction, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Each interface resolves codes only in its own onTransact, so this can share the first
         * user code with the other interfaces.
         */
        static final int TRANSACTION_handleWebAction = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    /**
     * @param level      request level/module (1 = page request, 2 = SDK page closed by the page)
     * @param action     action name, e.g. "webviewFinish"
     * @param jsonParams action parameters, may be null
     * @param callback   told the result; may be null
     */
    public void handleWebAction(int level, java.lang.String action, java.lang.String jsonParams, com.quadania.mobileappsdk.aidl.IWebAidlCallback callback) throws android.os.RemoteException;
}
