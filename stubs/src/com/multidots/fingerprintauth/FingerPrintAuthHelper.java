// Stand-in for the fingerprint helper library com.multidots.fingerprintauth: checks the device's
// fingerprint support and runs an authentication through the platform FingerprintManager,
// reporting to a FingerPrintAuthCallback. Not the library's code.
package com.multidots.fingerprintauth;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

@SuppressWarnings("deprecation")
public class FingerPrintAuthHelper {

    /**
     * Code reported when a finger was read but not recognised.
     */
    private static final int NOT_RECOGNIZED = -1;

    private final Context context;
    private final FingerPrintAuthCallback callback;
    private CancellationSignal cancellationSignal;

    private FingerPrintAuthHelper(Context context, FingerPrintAuthCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public static FingerPrintAuthHelper getHelper(Context context, FingerPrintAuthCallback callback) {
        return new FingerPrintAuthHelper(context, callback);
    }

    public void startAuth() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onBelowMarshmallow();
            return;
        }
        // A previous authentication still running is replaced by the new one.
        stopAuth();
        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        try {
            if (manager == null || !manager.isHardwareDetected()) {
                callback.onNoFingerPrintHardwareFound();
                return;
            }
            if (!manager.hasEnrolledFingerprints()) {
                callback.onNoFingerPrintRegistered();
                return;
            }
            cancellationSignal = new CancellationSignal();
            manager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    callback.onAuthSuccess(result.getCryptoObject());
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    callback.onAuthFailed(errorCode, errString == null ? null : errString.toString());
                }

                @Override
                public void onAuthenticationFailed() {
                    callback.onAuthFailed(NOT_RECOGNIZED, "Fingerprint not recognized.");
                }
            }, null);
        } catch (SecurityException e) {
            // Missing fingerprint permission: the hardware cannot be used.
            cancellationSignal = null;
            callback.onNoFingerPrintHardwareFound();
        }
    }

    public void stopAuth() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }
}
