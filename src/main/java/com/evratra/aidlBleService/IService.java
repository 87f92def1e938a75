/*
 * Defines a Binder interface to a remote service, with Stub as the receiving side and its nested
 * Proxy as the calling side. A client passes the IBinder it holds to Stub.asInterface. In the same
 * process it gets the service object itself; otherwise it gets a Proxy that writes the interface
 * token and arguments into a Parcel, transacts with a numbered code and reads the reply.
 * Stub.onTransact checks the token, reads the arguments in the same order, calls the
 * implementation, and writes a no-exception header before the result, so both sides must agree on
 * codes and argument order.
 */
package com.evratra.aidlBleService;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of IUKeyCommService, written out as the aidl tool would generate it (the build
 * has no aidl step). Transactions are numbered in the order the methods are declared here.
 */
public interface IService extends IInterface {

    /**
     * Lists the "ble_oudun" keys found by a short scan as "&lt;number&gt;&lt;name&gt;@@..."; null
     * when Bluetooth LE is missing.
     */
    String enum_device(int devtype) throws RemoteException;

    /**
     * 1 once a connection to the numbered key has been started, else 0.
     */
    int connect(int index) throws RemoteException;

    int disconnect(int index) throws RemoteException;

    String reset(int index) throws RemoteException;

    /**
     * Sends a command given as upper-case ASCII hex and returns the key's reply bytes, or an empty
     * array when it does not answer in time.
     */
    byte[] sendCommand(int index, byte[] sendarr) throws RemoteException;

    abstract class Stub extends Binder implements IService {
        private static final String DESCRIPTOR = "com.evratra.aidlBleService.IService";

        /**
         * Codes start at FIRST_CALL_TRANSACTION and rise by one in declaration order, so
         * sendCommand is FIRST_CALL_TRANSACTION + 4; reordering or inserting a method shifts the
         * codes, and a caller and service built from different orders would reach the wrong
         * method.
         */
        static final int TRANSACTION_enum_device = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_connect = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_disconnect = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_reset = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_sendCommand = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            // Attaching this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it when the binder lives in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the binder lives in this process, otherwise a proxy that makes the
         * calls through transact.
         */
        public static IService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface returns an object only when the descriptor matches; the
            // instanceof check still falls back to a Proxy if that object is not an IService.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IService) {
                return (IService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the framework's query for the interface name, answered
                // with DESCRIPTOR.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_enum_device: {
                    // enforceInterface reads the token the Proxy wrote first and throws on a
                    // mismatch, so it must run before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    String result = enum_device(data.readInt());
                    // The header has to come before the result, because the Proxy's readException
                    // consumes it first; without it the Proxy would read the header as the result.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_connect: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = connect(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_disconnect: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = disconnect(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_reset: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = reset(data.readInt());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_sendCommand: {
                    data.enforceInterface(DESCRIPTOR);
                    int index = data.readInt();
                    // Arguments are read in the order the Proxy wrote them: the index, then the
                    // length-prefixed byte array.
                    byte[] command = data.createByteArray();
                    byte[] result = sendCommand(index, command);
                    reply.writeNoException();
                    reply.writeByteArray(result);
                    return true;
                }
                default:
                    // Codes not handled here, including the framework's own, go to Binder's
                    // handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Every call obtains two Parcels, writes the token and arguments, transacts synchronously
         * (flags 0), reads the exception header and then the result, and recycles both Parcels in
         * finally, so a RemoteException still returns them.
         */
        private static class Proxy implements IService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than this, so handing the interface on passes
                // along the real connection.
                return remote;
            }

            @Override
            public String enum_device(int devtype) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(devtype);
                    remote.transact(TRANSACTION_enum_device, data, reply, 0);
                    // readException rethrows an exception the service wrote in place of the
                    // no-exception header, before any result is read.
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int connect(int index) throws RemoteException {
                // connect and disconnect share callInt because both send one int and read one int
                // back; only the transaction code differs.
                return callInt(TRANSACTION_connect, index);
            }

            @Override
            public int disconnect(int index) throws RemoteException {
                return callInt(TRANSACTION_disconnect, index);
            }

            @Override
            public String reset(int index) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(index);
                    remote.transact(TRANSACTION_reset, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public byte[] sendCommand(int index, byte[] sendarr) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(index);
                    data.writeByteArray(sendarr);
                    remote.transact(TRANSACTION_sendCommand, data, reply, 0);
                    reply.readException();
                    // createByteArray mirrors the writeByteArray in onTransact and reads the
                    // length and bytes the service wrote.
                    return reply.createByteArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private int callInt(int code, int index) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(index);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
