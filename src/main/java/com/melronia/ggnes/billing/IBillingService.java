package com.melronia.ggnes.billing;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Wrapper interface for Android Market service.
 */
public interface IBillingService extends IInterface {
    /**
     * The stub marks with a leading int whether a Bundle follows, so both the argument and the
     * result may be null.
     */
    Bundle sendRequest(Bundle bundle) throws RemoteException;
}
