/*
 * Defines a binder interface with one call, onThreat, that carries a threat id and its data as two
 * strings from one process to another. Stub is the receiving side: a service object extends it,
 * attaches itself under DESCRIPTOR, and onTransact unpacks incoming parcels into onThreat.
 * asInterface turns an IBinder into a caller-side object. It returns the Stub itself when the
 * binder lives in this process and otherwise wraps the binder in Proxy, which writes the arguments
 * into a parcel and sends them with transact. Both sides must agree on DESCRIPTOR, the transaction
 * code and the order of the two strings. Static counters in Stub and Proxy are advanced on each
 * call and serve only to choose branches.
 */
package com.prinevia.zdetection.api.v1.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ThreatCallbackRemote extends IInterface
{

    /**
     * Implemented by the receiver. Through Proxy it waits until the remote side has run, and any
     * exception the remote side records in the reply is rethrown here.
     */
    void onThreat(String threatId, String threatData) throws RemoteException;

    abstract class Stub extends Binder implements ThreatCallbackRemote {

        /**
         * Proxy writes this as the interface token and onTransact checks it with enforceInterface,
         * so changing it on one side only makes every onThreat call fail that check.
         */
        private static final String DESCRIPTOR = "com.prinevia.zdetection.api.v1.remote.ThreatCallbackRemote";

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface on its own binder
            // returns it; asInterface relies on that to skip Proxy within one process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself for a local binder of this type, and
         * otherwise a new Proxy; each call creates its own Proxy rather than reusing one.
         */
        public static ThreatCallbackRemote asInterface(IBinder obj) {
            int state = stubState;
            // (a & b) + (a | b) equals a + b, so with stubState 1 this stores 1 + 111 = 112 in
            // stubIndex. The other counter steps are sums too: ((a | b) << 1) - (a ^ b) and (a ^
            // b) + ((a & b) << 1) both equal a + b.
            int mixed = (state & 0x6F) + (state | 0x6F);
            stubIndex = mixed % 128;
            int parity = mixed % 2;
            if (obj == null) {
                int nullStep = stubState + 96 - 1;
                stubIndex = nullStep % 128;
                int nullParity = nullStep % 2;
                int exitStep = stubState + 65;
                stubIndex = exitStep % 128;
                int exitParity = exitStep % 2;
                return null;
            }
            // Non-null only when the binder was created in this process with a matching
            // descriptor.
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null) {
                int localIndex = stubIndex;
                int localStep = ((localIndex | 7) << 1) - (localIndex ^ 7);
                stubState = localStep % 128;
                if (localStep % 2 == 0) {
                    // This parity always faults on the null array access.
                    boolean isLocal = iInterface instanceof ThreatCallbackRemote;
                    int marker;
                    try {
                        int length = ((Object[]) null).length;
                        marker = isLocal ? 96 : 64;
                    } catch (Throwable e) {
                        throw e;
                    }
                    if (marker == 96) {
                        return (ThreatCallbackRemote) iInterface;
                    }
                } else if (iInterface instanceof ThreatCallbackRemote) {
                    return (ThreatCallbackRemote) iInterface;
                }
            }
            // A remote binder, or a local one of another type, is wrapped so that calls go through
            // transact.
            Proxy proxy = new Proxy(obj);
            int proxyIndex = stubIndex;
            int proxyStep = ((proxyIndex | 0x4B) << 1) - (proxyIndex ^ 0x4B);
            stubState = proxyStep % 128;
            if (proxyStep % 2 != 0) {
                return proxy;
            }
            try {
                int fault = 78 / 0;
                return proxy;
            } catch (Throwable e) {
                throw e;
            }
        }


        @Override
        public IBinder asBinder() {
            int state = stubState;
            int mixed = (state ^ 0x25) + ((state & 0x25) << 1);
            stubIndex = mixed % 128;
            int parity = mixed % 2;
            int again = stubState;
            int remixed = (again & 0x27) + (again | 0x27);
            stubIndex = remixed % 128;
            int reparity = remixed % 2;
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            int index = stubIndex;
            int mixed = (index & 0xD) + (index | 0xD);
            stubState = mixed % 128;
            descriptorRequest: {
                if (mixed % 2 == 0) {
                    try {
                        int length = ((Object[]) null).length;
                    } catch (Throwable e) {
                        throw e;
                    }
                    if (code == TRANSACTION_onThreat) {
                        // Throws if the caller's token differs from DESCRIPTOR, before any
                        // argument is read.
                        data.enforceInterface(DESCRIPTOR);
                        // The first string is threatId and the second is threatData; swapping the
                        // writes in Proxy.onThreat would swap the arguments here.
                        this.onThreat(data.readString(), data.readString());
                        // Marks the reply as successful, so readException in Proxy returns
                        // normally.
                        reply.writeNoException();
                        return true;
                    }
                    // This code leaves the labelled block and is answered by writing DESCRIPTOR
                    // into the reply.
                    if (code == 1598968902) {
                        break descriptorRequest;
                    }
                } else {
                    if (code == TRANSACTION_onThreat) {
                        data.enforceInterface(DESCRIPTOR);
                        this.onThreat(data.readString(), data.readString());
                        reply.writeNoException();
                        return true;
                    }
                    if (code == 1598968902) {
                        break descriptorRequest;
                    }
                }
                // Unknown codes are left to Binder, and its result is returned unchanged.
                boolean handled = super.onTransact(code, data, reply, flags);
                int state = stubState;
                int superStep = ((state | 0x37) << 1) - (state ^ 0x37);
                stubIndex = superStep % 128;
                if (superStep % 2 == 0) {
                    return handled;
                }
                try {
                    ((ThreatCallbackRemote.Stub) null).superHashCode();
                    return handled;
                } catch (Throwable e) {
                    throw e;
                }
            }
            // Lets a caller ask which interface this binder implements.
            reply.writeString(DESCRIPTOR);
            int descriptorStep = stubState + 120 - 1;
            stubIndex = descriptorStep % 128;
            if (descriptorStep % 2 != 0) {
                try {
                    int length = ((Object[]) null).length;
                    return true;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return true;
        }

        /**
         * Code shared by Proxy's transact and the dispatch in onTransact; it must stay the same on
         * both sides.
         */
        static final int TRANSACTION_onThreat = IBinder.FIRST_CALL_TRANSACTION;

        /**
         * Shared by every Stub and every thread. Each call overwrites them, and they are read only
         * to pick a branch.
         */
        private static int stubState = 1;
        private static int stubIndex = 0;

        /**
         * Caller-side implementation that keeps the remote binder and forwards each onThreat call
         * through it.
         */
        private static class Proxy implements ThreatCallbackRemote {
            private IBinder mRemote;
            private static int proxyState = 1;
            private static int proxyIndex = 0;

            Proxy(IBinder obj) {
                mRemote = obj;
            }

            @Override
            public IBinder asBinder() {
                int state = proxyState;
                int mixed = ((state | 0x1D) << 1) - (state ^ 0x1D);
                proxyIndex = mixed % 128;
                int parity = mixed % 2;
                IBinder iBinder = mRemote;
                int again = proxyState;
                int remixed = ((again | 0x33) << 1) - (again ^ 0x33);
                proxyIndex = remixed % 128;
                if (remixed % 2 != 0) {
                    try {
                        int length = ((Object[]) null).length;
                        return iBinder;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                return iBinder;
            }

            /**
             * Returns the same DESCRIPTOR that onThreat writes as its interface token.
             */
            public String getInterfaceDescriptor() {
                int index = proxyIndex;
                int mixed = (index ^ 0x1B) + ((index & 0x1B) << 1);
                proxyState = mixed % 128;
                int parity = mixed % 2;
                int step = proxyState + 34 - 1;
                proxyIndex = step % 128;
                if (step % 2 != 0) {
                    try {
                        int length = ((Object[]) null).length;
                        return DESCRIPTOR;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                return DESCRIPTOR;
            }

            @Override
            public void onThreat(String threatId, String threatData) throws RemoteException {
                int state = proxyState;
                int mixed = ((state | 0x7B) << 1) - (state ^ 0x7B);
                proxyIndex = mixed % 128;
                int parity = mixed % 2;

                // Parcels come from a pool and are recycled in the finally block, even when
                // transact or readException throws.
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    // Must come before the arguments, because onTransact checks the token first.
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(threatId);
                    parcel.writeString(threatData);

                    // Flags 0 makes this a two-way call that blocks until the reply parcel is
                    // filled.
                    mRemote.transact(TRANSACTION_onThreat, parcel, parcel2, 0);
                    // Rethrows any exception the receiving onTransact recorded in the reply; after
                    // writeNoException it returns normally.
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }

                int again = proxyState;
                int remixed = ((again | 1) << 1) - (again ^ 1);
                proxyIndex = remixed % 128;
                int reparity = remixed % 2;
                int exitStep = proxyState + 99;
                proxyIndex = exitStep % 128;
                if (exitStep % 2 == 0) {
                    return;
                }
                try {
                    int length = ((Object[]) null).length;
                    return;
                } catch (Throwable e) {
                    throw e;
                }
            }
        }

        private int superHashCode() {
            return super.hashCode();
        }
    }
}
