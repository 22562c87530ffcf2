// Stand-in for the fingerprint helper library com.multidots.fingerprintauth: the outcomes the
// helper reports. Not the library's code.
package com.multidots.fingerprintauth;

import android.hardware.fingerprint.FingerprintManager;

@SuppressWarnings("deprecation")
public interface FingerPrintAuthCallback {

    void onNoFingerPrintHardwareFound();

    void onNoFingerPrintRegistered();

    void onBelowMarshmallow();

    void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject);

    void onAuthFailed(int errorCode, String errorMessage);
}
