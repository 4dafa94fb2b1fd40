/*
 * Defines a one-method Binder interface that carries a single string across processes. A caller
 * gets an instance through Stub.asInterface. In the same process that is the local Stub; otherwise
 * it is a Proxy that writes the interface token and the string into a Parcel and sends transaction
 * code 1. On the receiving side, Stub.onTransact checks the token, reads the string back in the
 * same order and passes it to obvaNexApps, which a concrete subclass implements.
 */
package com.obvanex.tpysx;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IturnToChildAppService extends IInterface {
	abstract class Stub extends Binder implements IturnToChildAppService {
		/**
		 * Both sides write and check this token, so a client built with a different descriptor is
		 * rejected by enforceInterface.
		 */
		private static final String DESCRIPTOR = "com.obvanex.tpysx.IturnToChildAppService";

		/**
		 * Proxy.transact and onTransact must use the same code for the call to be routed to
		 * obvaNexApps.
		 */
		static final int TRANSACTION_obvaNexApps = 1;

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IturnToChildAppService interface,
		 * generating a proxy if needed.
		 */
		public static IturnToChildAppService asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// queryLocalInterface returns the Stub itself only when obj lives in this process, so
			// local calls skip Parcel marshalling.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IturnToChildAppService))) {
				return ((IturnToChildAppService) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_obvaNexApps: {
				// Throws if the caller did not write the same descriptor first, so the string is
				// never read from a mismatched client.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				this.obvaNexApps(_arg0);
				reply.writeNoException();
				return true;
			}
			}
			// Codes not handled here fall back to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IturnToChildAppService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void obvaNexApps(String encryptCode)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(encryptCode);
					mRemote.transact(Stub.TRANSACTION_obvaNexApps, _data,
							_reply, 0);
					// Rethrows on the caller's side an exception the service reported; a normal
					// reply just consumes the no-exception marker written by writeNoException.
					_reply.readException();
				} finally {
					// Parcels come from a shared pool, so both are returned even when transact
					// throws.
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

	void obvaNexApps(String encryptCode) throws RemoteException;
}
