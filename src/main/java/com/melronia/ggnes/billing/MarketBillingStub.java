package com.melronia.ggnes.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * An abstract extension of Binder which implements the Market billing
 * interface.
 */
public abstract class MarketBillingStub extends Binder implements IBillingService {

	/**
	 * Must match the remote interface name exactly: enforceInterface checks it and
	 * queryLocalInterface looks it up.
	 */
	static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

	/**
	 * Both the proxy and the stub must use this same transaction code.
	 */
	static final int TRANSACTION_SEND_REQUEST = IBinder.FIRST_CALL_TRANSACTION;

	public MarketBillingStub() {
		super();
		// Registering this lets a caller in the same process get the object directly, with no
		// parceling.
		attachInterface(this, DESCRIPTOR);
	}

	/**
	 * Cast an IBinder object into an IBillingService interface, generating a
	 * proxy if needed.
	 *
	 * @param obj
	 *            The IBinder object to cast.
	 * @return An instance of the {@link IBillingService}.
	 */
	public static IBillingService asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		// In the same process the call is direct; otherwise it goes through a BillingServiceProxy.
		if (iin != null && iin instanceof IBillingService) {
			return (IBillingService) iin;
		}
		return new BillingServiceProxy(obj);
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION: {
			reply.writeString(DESCRIPTOR);
			return true;
		}
		case TRANSACTION_SEND_REQUEST: {
			data.enforceInterface(DESCRIPTOR);
			Bundle bundle;
			// A leading 1 means a Bundle follows and 0 means null; this must mirror what the
			// writer sends.
			if (data.readInt() != 0) {
				bundle = Bundle.CREATOR.createFromParcel(data);
			} else {
				bundle = null;
			}
			Bundle result = sendRequest(bundle);
			// The exception header goes before the payload because the caller reads it first.
			reply.writeNoException();
			if (result != null) {
				reply.writeInt(1);
				result.writeToParcel(reply,
						Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
			} else {
				reply.writeInt(0);
			}
			return true;
		}
		}
		// Unknown codes fall back to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}

}
