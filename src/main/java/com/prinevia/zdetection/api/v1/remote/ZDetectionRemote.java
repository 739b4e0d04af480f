/*
 * Defines a Binder IPC contract for asking about device threats and for starting detections whose
 * results come back through callback binders, along with the two halves that carry it between
 * processes. Stub is subclassed by the service: onTransact unpacks each incoming Parcel by
 * transaction code, calls the matching abstract method and writes the reply. Proxy is the client
 * half: each method packs an interface token and any callback binder into a Parcel, makes a
 * blocking transact on the remote binder and unpacks the reply. asInterface chooses between them,
 * returning the local object itself when the binder lives in the same process. Both sides depend
 * on the same descriptor string and the same transaction numbering.
 */
package com.prinevia.zdetection.api.v1.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Each method maps to one transaction code in Stub, numbered in the order the methods are declared
 * here. Methods that take a callback send it as a binder, which the service side turns back into a
 * callback interface.
 */
public interface ZDetectionRemote extends IInterface {
    /**
     * The callback binder is the only argument sent. The reply holds nothing but the exception
     * header.
     */
    void stopDetecting(ThreatCallbackRemote callback) throws RemoteException;

    /**
     * This is the one method that takes a MalwareScanCallbackRemote. The detect methods below take
     * a ThreatCallbackRemote.
     */
    void startMalwareScan(MalwareScanCallbackRemote callback) throws RemoteException;

    /**
     * The result crosses the wire as an int written after the exception header: 1 for true and 0
     * for false.
     */
    boolean isRootedOrJailbroken() throws RemoteException;

    /**
     * This uses the same int encoding as isRootedOrJailbroken, read back by Proxy as true for any
     * nonzero value.
     */
    boolean isDebugged() throws RemoteException;

    /**
     * Nothing is sent beyond the interface token, and nothing comes back except a possible remote
     * exception.
     */
    void checkDeviceIntegrity() throws RemoteException;

    /**
     * This method and the next three share one wire shape: the interface token, then a
     * ThreatCallbackRemote binder, with an empty reply apart from the exception header.
     */
    void detectRogueSSLCert(ThreatCallbackRemote callback) throws RemoteException;

    void detectRogueNetwork(ThreatCallbackRemote callback) throws RemoteException;

    void detectDeviceCompromised(ThreatCallbackRemote callback) throws RemoteException;

    void detectMaliciousApp(ThreatCallbackRemote callback) throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements ZDetectionRemote {
        // Rolling counters; on some parities the code deliberately raises an exception.
        static private int sequenceA = 1;
        /**
         * These fields are static, so every Stub in the process, and every call to asInterface,
         * asBinder and onTransact, reads and overwrites the same two values. Each update stores
         * the result modulo 128 from a non-negative seed plus a positive constant, which keeps
         * both values in 0..127.
         */
        static private int sequenceB = 0;
        /**
         * Proxy writes this string as the interface token, onTransact checks it with
         * enforceInterface, and queryLocalInterface uses it as the lookup key. Both ends must hold
         * the identical string, or each call fails the token check.
         */
        private static final String DESCRIPTOR = "com.prinevia.zdetection.api.v1.remote.ZDetectionRemote";
        /**
         * Codes start at FIRST_CALL_TRANSACTION and follow the interface's method order. Proxy
         * sends these same constants and onTransact switches on them, so renumbering only one side
         * routes calls to the wrong method.
         */
        static final int TRANSACTION_stopDetecting = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_startMalwareScan = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_isRootedOrJailbroken = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_isDebugged = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_checkDeviceIntegrity = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_detectRogueSSLCert = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_detectRogueNetwork = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_detectDeviceCompromised = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_detectMaliciousApp = (IBinder.FIRST_CALL_TRANSACTION + 8);

        /**
         * Attaching this object under DESCRIPTOR lets queryLocalInterface on this binder return
         * it, which is how asInterface avoids a proxy for callers in the same process.
         */
        public Stub() {
            this.attachInterface(this, Stub.DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. When the binder carries a local interface that
         * implements this one, it returns that object, so calls are plain method calls with no
         * marshalling. In every other case it returns a new Proxy that marshals each call through
         * transact.
         */
        public static ZDetectionRemote asInterface(IBinder binder) {
            int seed = sequenceB;
            // The bitwise sum equals seed + 0x5f. With sequenceB at its initial 0 it gives 95, so
            // sequenceA becomes 95.
            int step = (seed ^ 0x5f) + ((seed & 0x5f) << 1);
            sequenceA = step % 128;
            if (binder != null) {
                // This is non-null only for a Binder in this process whose attachInterface used
                // the same descriptor, as the Stub constructor does.
                IInterface iin = binder.queryLocalInterface(Stub.DESCRIPTOR);
                if (iin != null) {
                    int step2 = sequenceA + 106 - 1;
                    sequenceB = step2 % 128;
                    // The instanceof test guards the cast in case a different local interface was
                    // attached under the same descriptor string.
                    if (iin instanceof ZDetectionRemote) {
                        int seed3 = sequenceB;
                        int step3 = ((seed3 | 0x51) << 1) - (seed3 ^ 0x51);
                        sequenceA = step3 % 128;
                        ZDetectionRemote obj = (ZDetectionRemote) iin;
                        if (step3 % 2 == 0) {
                            int quotient = 18 / 0;
                        }
                        return obj;
                    }
                }
                // This line is reached both for a remote binder and for a local one without a
                // matching interface. The proxy only stores the binder, and no transaction happens
                // until one of its methods is called.
                Proxy proxy = new Proxy(binder);
                int step4 = sequenceB + 92 - 1;
                sequenceA = step4 % 128;
                if (step4 % 2 == 0) {
                    int length = ((Object[]) null).length;
                }
                return proxy;
            }
            int step5 = sequenceB + 99;
            sequenceA = step5 % 128;
            if (step5 % 2 == 0) {
                ((Stub) null).hashCode();
            }
            // A null binder yields null rather than an exception, so callers must check the result
            // before use.
            return null;
        }

        @Override
        public IBinder asBinder() {
            int seed = sequenceA;
            int step = (seed & 0x55) + (seed | 0x55);
            sequenceB = step % 128;
            if (step % 2 != 0) {
                int length = ((Object[]) null).length;
            }
            // Stub is itself the Binder, so returning this gives the object that Parcels carry
            // when this service is passed to another process.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Incoming calls from other processes arrive here on a Binder thread in the service
            // process. It returns true for a code it handled and defers to Binder's own handling
            // otherwise.
            String descriptor = Stub.DESCRIPTOR;
            int seed = sequenceA;
            int step = (seed ^ 0x55) + ((seed & 0x55) << 1);
            sequenceB = step % 128;
            // This code is answered with the descriptor string alone, before the switch. It reads
            // nothing from data and skips enforceInterface.
            if (code == 1598968902) {
                reply.writeString(descriptor);
                int seed2 = sequenceA;
                int step2 = (seed2 ^ 0x49) + ((seed2 & 0x49) << 1);
                sequenceB = step2 % 128;
                if (step2 % 2 != 0) {
                    int quotient = 86 / 0;
                }
                return true;
            }
            // Every handled case keeps one order: check the token, read arguments in the order
            // Proxy wrote them, call the implementation, write the no-exception header, then write
            // any result. Proxy reads the reply in that same order, so reordering the writes here
            // would desynchronize the two sides.
            switch (code) {
                case Stub.TRANSACTION_stopDetecting: {
                    // enforceInterface consumes the token Proxy wrote with writeInterfaceToken and
                    // rejects the call if it names another interface. It has to run before any
                    // argument is read, because the token sits first in the Parcel.
                    data.enforceInterface(descriptor);
                    // The callback arrives as a raw binder and is converted by the callback type's
                    // own Stub.asInterface. A client that passed null sends a null binder here.
                    stopDetecting(ThreatCallbackRemote.Stub.asInterface(data.readStrongBinder()));
                    // This header is written only after the implementation returns normally.
                    reply.writeNoException();
                    int seed2 = sequenceB;
                    int step2 = ((seed2 | 0x15) << 1) - (seed2 ^ 0x15);
                    sequenceA = step2 % 128;
                    return true;
                }
                case Stub.TRANSACTION_startMalwareScan: {
                    data.enforceInterface(descriptor);
                    startMalwareScan(MalwareScanCallbackRemote.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    int seed2 = sequenceA;
                    int step2 = (seed2 & 0x2b) + (seed2 | 0x2b);
                    sequenceB = step2 % 128;
                    if (step2 % 2 != 0) {
                        int length = ((Object[]) null).length;
                    }
                    return true;
                }
                case Stub.TRANSACTION_isRootedOrJailbroken: {
                    data.enforceInterface(descriptor);
                    // The boolean is written after writeNoException because Proxy calls
                    // readException before readInt.
                    boolean _result = isRootedOrJailbroken();
                    reply.writeNoException();
                    // Both branches only advance sequenceA, and the value written below does not
                    // depend on which one ran.
                    if (!_result) {
                        int seed2 = sequenceB;
                        int step2 = ((seed2 | 0x45) << 1) - (seed2 ^ 0x45);
                        sequenceA = step2 % 128;
                    } else {
                        int step2 = sequenceB + 28 - 1;
                        sequenceA = step2 % 128;
                    }
                    // The result is encoded as 1 or 0, and Proxy treats any nonzero int as true.
                    reply.writeInt(_result ? 1 : 0);
                    int seed3 = sequenceA;
                    int step3 = (seed3 ^ 0x4b) + ((seed3 & 0x4b) << 1);
                    sequenceB = step3 % 128;
                    if (step3 % 2 != 0) {
                        int length = ((Object[]) null).length;
                    }
                    return true;
                }
                case Stub.TRANSACTION_isDebugged: {
                    data.enforceInterface(descriptor);
                    boolean _result2 = isDebugged();
                    reply.writeNoException();
                    reply.writeInt(_result2 ? 1 : 0);
                    return true;
                }
                // There are no arguments and no result, so the reply carries only the exception
                // header.
                case Stub.TRANSACTION_checkDeviceIntegrity:
                    data.enforceInterface(descriptor);
                    checkDeviceIntegrity();
                    reply.writeNoException();
                    return true;
                // This case and the next two differ only in which implementation method receives
                // the decoded ThreatCallbackRemote.
                case Stub.TRANSACTION_detectRogueSSLCert:
                    data.enforceInterface(descriptor);
                    detectRogueSSLCert(ThreatCallbackRemote.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case Stub.TRANSACTION_detectRogueNetwork:
                    data.enforceInterface(descriptor);
                    detectRogueNetwork(ThreatCallbackRemote.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case Stub.TRANSACTION_detectDeviceCompromised:
                    data.enforceInterface(descriptor);
                    detectDeviceCompromised(ThreatCallbackRemote.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case Stub.TRANSACTION_detectMaliciousApp: {
                    data.enforceInterface(descriptor);
                    detectMaliciousApp(ThreatCallbackRemote.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    // sequenceB plus 87 modulo 128: from 41, the sum is 128, so sequenceA becomes
                    // 0.
                    int step2 = sequenceB + 87;
                    sequenceA = step2 % 128;
                    return true;
                }
                // Codes not listed go to Binder.onTransact, which handles the framework's own
                // codes and returns false for codes it does not know.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side proxy that forwards calls to the remote binder.
         */
        private static class Proxy implements ZDetectionRemote {
            /**
             * These counters are separate from Stub's and shared by every Proxy in the process.
             * proxySequenceA starts at the default 0.
             */
            private static int proxySequenceA;
            private static int proxySequenceB = 1;
            /**
             * The remote binder that every call on this proxy is sent through. It is assigned only
             * in the constructor.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                int step = proxySequenceB + 86 - 1;
                proxySequenceA = step % 128;
                // Returns the wrapped binder rather than this proxy, so writing a Proxy into a
                // Parcel sends the original binder on.
                IBinder iBinder = this.mRemote;
                if (step % 2 != 0) {
                    int length = ((Object[]) null).length;
                }
                return iBinder;
            }

            /**
             * This method is not part of the interface. It returns the constant descriptor without
             * contacting the remote side.
             */
            public String getInterfaceDescriptor() {
                int seed = proxySequenceA;
                // ((seed | 3) << 1) - (seed ^ 3) equals seed + 3. From the initial 0 it gives 3,
                // stored in proxySequenceB.
                int step = ((seed | 3) << 1) - (seed ^ 3);
                proxySequenceB = step % 128;
                if (step % 2 == 0) {
                    ((Proxy) null).hashCode();
                }
                int seed2 = proxySequenceA;
                int step2 = (seed2 ^ 0x3d) + ((seed2 & 0x3d) << 1);
                proxySequenceB = step2 % 128;
                if (step2 % 2 == 0) {
                    ((Proxy) null).hashCode();
                }
                return Stub.DESCRIPTOR;
            }

            @Override
            public void stopDetecting(ThreatCallbackRemote callback) throws RemoteException {
                int seed = proxySequenceB;
                int step = ((seed | 0x71) << 1) - (seed ^ 0x71);
                proxySequenceA = step % 128;
                // Each proxy call obtains a fresh request Parcel and reply Parcel, and both must
                // be handed back with recycle on every exit path.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (step % 2 != 0) {
                        int length = ((Object[]) null).length;
                    }
                    IBinder iBinder;
                    // A null callback is sent as a null binder rather than failing in the proxy.
                    if (callback == null) {
                        int seed2 = proxySequenceB;
                        int step2 = (seed2 ^ 0x15) + ((seed2 & 0x15) << 1);
                        proxySequenceA = step2 % 128;
                        iBinder = null;
                    } else {
                        int seed2 = proxySequenceA;
                        int step2 = ((seed2 | 0x6d) << 1) - (seed2 ^ 0x6d);
                        proxySequenceB = step2 % 128;
                        iBinder = callback.asBinder();
                        if (step2 % 2 == 0) {
                            int quotient = 55 / 0;
                        }
                    }
                    // The binder is written after the token, matching the order in which
                    // onTransact calls enforceInterface and then readStrongBinder.
                    _data.writeStrongBinder(iBinder);
                    // Flag 0 makes this a blocking two-way call, so this thread waits until the
                    // service's onTransact has filled the reply.
                    this.mRemote.transact(Stub.TRANSACTION_stopDetecting, _data, _reply, 0);
                    // readException rethrows, in this process, an exception the service recorded
                    // in the reply header. It returns normally when the service wrote
                    // writeNoException.
                    _reply.readException();
                } catch (Throwable th) {
                    _reply.recycle();
                    _data.recycle();
                    throw th;
                }
                // The success path recycles after the try, so each Parcel is recycled exactly once
                // whichever way the call ends.
                _reply.recycle();
                _data.recycle();
                // With proxySequenceA at 5, step3 is 46 and proxySequenceB becomes 46.
                int step3 = proxySequenceA + 41;
                proxySequenceB = step3 % 128;
                if (step3 % 2 == 0) {
                    ((Proxy) null).hashCode();
                }
            }

            @Override
            public void startMalwareScan(MalwareScanCallbackRemote callback) throws RemoteException {
                int seed = proxySequenceB;
                // (seed & 0x75) + (seed | 0x75) equals seed + 0x75. From seed 10 it gives 127, so
                // proxySequenceA becomes 127.
                int step = (seed & 0x75) + (seed | 0x75);
                proxySequenceA = step % 128;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    IBinder iBinder;
                    if (callback == null) {
                        iBinder = null;
                    } else {
                        int step2 = proxySequenceA + 109;
                        proxySequenceB = step2 % 128;
                        iBinder = callback.asBinder();
                        if (step2 % 2 == 0) {
                            ((Proxy) null).hashCode();
                        }
                        int step3 = proxySequenceA + 96 - 1;
                        proxySequenceB = step3 % 128;
                    }
                    _data.writeStrongBinder(iBinder);
                    // This has the same wire shape as stopDetecting. Only the transaction code and
                    // the callback type differ.
                    this.mRemote.transact(Stub.TRANSACTION_startMalwareScan, _data, _reply, 0);
                    _reply.readException();
                } catch (Throwable th) {
                    _reply.recycle();
                    _data.recycle();
                    throw th;
                }
                _reply.recycle();
                _data.recycle();
                int step4 = proxySequenceA + 119;
                proxySequenceB = step4 % 128;
                if (step4 % 2 == 0) {
                    ((Proxy) null).hashCode();
                }
            }

            @Override
            public boolean isRootedOrJailbroken() throws RemoteException {
                int seed = proxySequenceA;
                int step = (seed ^ 0x41) + ((seed & 0x41) << 1);
                proxySequenceB = step % 128;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                // z defaults to false and is set only when the reply int is nonzero, so any
                // nonzero value counts as true.
                boolean z = false;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_isRootedOrJailbroken, _data, _reply, 0);
                    // This must come before readInt, because the reply begins with the exception
                    // header Stub wrote through writeNoException.
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        int step2 = proxySequenceB + 65;
                        proxySequenceA = step2 % 128;
                        int seed3 = proxySequenceA;
                        int step3 = (seed3 & 0x65) + (seed3 | 0x65);
                        proxySequenceB = step3 % 128;
                        z = true;
                    } else {
                        int seed2 = proxySequenceA;
                        int step2 = ((seed2 | 0xd) << 1) - (seed2 ^ 0xd);
                        proxySequenceB = step2 % 128;
                    }
                } catch (Throwable th) {
                    _reply.recycle();
                    _data.recycle();
                    throw th;
                }
                _reply.recycle();
                _data.recycle();
                int step4 = proxySequenceA + 118 - 1;
                proxySequenceB = step4 % 128;
                return z;
            }

            @Override
            public boolean isDebugged() throws RemoteException {
                // proxySequenceA plus 65 modulo 128: from 0 it stores 65 in proxySequenceB.
                int step = proxySequenceA + 65;
                proxySequenceB = step % 128;
                boolean z = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    boolean flagged;
                    // Both branches perform the same single transact and decode, so the parity of
                    // step does not change the result.
                    if (step % 2 != 0) {
                        this.mRemote.transact(Stub.TRANSACTION_isDebugged, _data, _reply, 0);
                        _reply.readException();
                        flagged = _reply.readInt() != 0;
                    } else {
                        this.mRemote.transact(Stub.TRANSACTION_isDebugged, _data, _reply, 0);
                        _reply.readException();
                        flagged = _reply.readInt() != 0;
                    }
                    // Only a true reply advances proxySequenceA here. A false reply leaves z at
                    // its default.
                    if (flagged) {
                        int seed2 = proxySequenceB;
                        int step2 = (seed2 & 0x5d) + (seed2 | 0x5d);
                        proxySequenceA = step2 % 128;
                        z = true;
                    }
                } catch (Throwable th) {
                    _reply.recycle();
                    _data.recycle();
                    throw th;
                }
                _reply.recycle();
                _data.recycle();
                int seed3 = proxySequenceB;
                int step3 = ((seed3 | 0x11) << 1) - (seed3 ^ 0x11);
                proxySequenceA = step3 % 128;
                int step4 = proxySequenceA + 71;
                proxySequenceB = step4 % 128;
                if (step4 % 2 == 0) {
                    int length = ((Object[]) null).length;
                }
                return z;
            }

            @Override
            public void checkDeviceIntegrity() throws RemoteException {
                int seed = proxySequenceB;
                // The bitwise sum equals seed + 0x41. From proxySequenceB's initial 1 it gives 66,
                // stored in proxySequenceA.
                int step = (seed & 0x41) + (seed | 0x41);
                proxySequenceA = step % 128;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Either branch sends the identical transaction, so exactly one call reaches
                    // the service whatever the parity.
                    if (step % 2 == 0) {
                        this.mRemote.transact(Stub.TRANSACTION_checkDeviceIntegrity, _data, _reply, 0);
                    } else {
                        this.mRemote.transact(Stub.TRANSACTION_checkDeviceIntegrity, _data, _reply, 0);
                    }
                    // This runs after either branch, so a failure on the service side surfaces
                    // here as an exception. There is no result to read.
                    _reply.readException();
                } catch (Throwable th) {
                    _reply.recycle();
                    _data.recycle();
                    throw th;
                }
                _reply.recycle();
                _data.recycle();
            }

            @Override
            public void detectRogueSSLCert(ThreatCallbackRemote callback) throws RemoteException {
                int seed = proxySequenceA;
                int step = (seed ^ 0x49) + ((seed & 0x49) << 1);
                proxySequenceB = step % 128;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (step % 2 == 0) {
                        int quotient = 77 / 0;
                    }
                    IBinder iBinder;
                    // The null test is written the other way round here, but the encoding matches
                    // the other callback methods: a null callback means a null binder.
                    if (callback != null) {
                        iBinder = callback.asBinder();
                        int step2 = proxySequenceB + 95;
                        proxySequenceA = step2 % 128;
                    } else {
                        iBinder = null;
                    }
                    _data.writeStrongBinder(iBinder);
                    // onTransact routes this code to detectRogueSSLCert after decoding the binder
                    // as a ThreatCallbackRemote.
                    this.mRemote.transact(Stub.TRANSACTION_detectRogueSSLCert, _data, _reply, 0);
                    _reply.readException();
                } catch (Throwable th) {
                    _reply.recycle();
                    _data.recycle();
                    throw th;
                }
                _reply.recycle();
                _data.recycle();
                int seed3 = proxySequenceA;
                int step3 = (seed3 & 0x1d) + (seed3 | 0x1d);
                proxySequenceB = step3 % 128;
                int seed4 = proxySequenceA;
                int step4 = (seed4 ^ 0x6b) + ((seed4 & 0x6b) << 1);
                proxySequenceB = step4 % 128;
                if (step4 % 2 == 0) {
                    int quotient = 71 / 0;
                }
            }

            @Override
            public void detectRogueNetwork(ThreatCallbackRemote callback) throws RemoteException {
                int seed = proxySequenceA;
                // (seed & 0x65) + (seed | 0x65) equals seed + 0x65. From 0 it gives 101, stored in
                // proxySequenceB.
                int step = (seed & 0x65) + (seed | 0x65);
                proxySequenceB = step % 128;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    IBinder iBinder;
                    if (callback == null) {
                        iBinder = null;
                        int step2 = proxySequenceB + 118 - 1;
                        proxySequenceA = step2 % 128;
                    } else {
                        int seed2 = proxySequenceA;
                        int step2 = (seed2 & 0x57) + (seed2 | 0x57);
                        proxySequenceB = step2 % 128;
                        iBinder = callback.asBinder();
                        int seed3 = proxySequenceB;
                        int step3 = ((seed3 | 0x65) << 1) - (seed3 ^ 0x65);
                        proxySequenceA = step3 % 128;
                    }
                    // Both branches end with iBinder set, either to null or to the callback's
                    // binder, before it is written.
                    _data.writeStrongBinder(iBinder);
                    this.mRemote.transact(Stub.TRANSACTION_detectRogueNetwork, _data, _reply, 0);
                    _reply.readException();
                } catch (Throwable th) {
                    _reply.recycle();
                    _data.recycle();
                    throw th;
                }
                _reply.recycle();
                _data.recycle();
            }

            @Override
            public void detectDeviceCompromised(ThreatCallbackRemote callback) throws RemoteException {
                // Adding 14 and subtracting 1 is a net +13, so from 0 proxySequenceB becomes 13.
                int step = proxySequenceA + 14 - 1;
                proxySequenceB = step % 128;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    IBinder iBinder;
                    if (callback == null) {
                        iBinder = null;
                    } else {
                        int step2 = proxySequenceA + 86 - 1;
                        proxySequenceB = step2 % 128;
                        iBinder = callback.asBinder();
                    }
                    // On the service side this binder reaches detectDeviceCompromised through
                    // ThreatCallbackRemote.Stub.asInterface.
                    _data.writeStrongBinder(iBinder);
                    this.mRemote.transact(Stub.TRANSACTION_detectDeviceCompromised, _data, _reply, 0);
                    _reply.readException();
                } catch (Throwable th) {
                    _reply.recycle();
                    _data.recycle();
                    throw th;
                }
                _reply.recycle();
                _data.recycle();
                int step3 = proxySequenceA + 126 - 1;
                proxySequenceB = step3 % 128;
                int seed4 = proxySequenceB;
                int step4 = (seed4 ^ 0x2b) + ((seed4 & 0x2b) << 1);
                proxySequenceA = step4 % 128;
                if (step4 % 2 != 0) {
                    ((Proxy) null).hashCode();
                }
            }

            @Override
            public void detectMaliciousApp(ThreatCallbackRemote callback) throws RemoteException {
                int seed = proxySequenceB;
                // (seed & 9) + (seed | 9) equals seed + 9. With proxySequenceB at its initial 1 it
                // gives 10, stored in proxySequenceA.
                int step = (seed & 9) + (seed | 9);
                proxySequenceA = step % 128;
                // iBinder starts as null, so the null-callback branch needs no assignment and
                // writes a null binder.
                IBinder iBinder = null;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (step % 2 != 0) {
                        int length = ((Object[]) null).length;
                    }
                    if (callback != null) {
                        int step2 = proxySequenceA + 117;
                        proxySequenceB = step2 % 128;
                        iBinder = callback.asBinder();
                        int seed3 = proxySequenceB;
                        int step3 = (seed3 & 0x1d) + (seed3 | 0x1d);
                        proxySequenceA = step3 % 128;
                    } else {
                        int seed3 = proxySequenceA;
                        int step3 = (seed3 & 0x55) + (seed3 | 0x55);
                        proxySequenceB = step3 % 128;
                    }
                    _data.writeStrongBinder(iBinder);
                    // Nothing is read from the reply beyond the exception header, because the
                    // service writes no result for this code.
                    this.mRemote.transact(Stub.TRANSACTION_detectMaliciousApp, _data, _reply, 0);
                    _reply.readException();
                } catch (Throwable th) {
                    _reply.recycle();
                    _data.recycle();
                    throw th;
                }
                // Recycling outside the try covers the success path and the catch covers every
                // failure path, so each pooled Parcel returns once.
                _reply.recycle();
                _data.recycle();
            }
        }
    }
}
