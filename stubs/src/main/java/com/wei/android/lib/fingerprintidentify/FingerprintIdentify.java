// Stand-in for the unserved FingerprintIdentify library: identifies a finger on the device's sensor
// through the framework's android.hardware.fingerprint.FingerprintManager (API 23 and later).
package com.wei.android.lib.fingerprintidentify;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

public class FingerprintIdentify {
    private FingerprintManager manager;
    private final BaseFingerprint.FingerprintIdentifyExceptionListener exceptionListener;
    private BaseFingerprint.FingerprintIdentifyListener identifyListener;
    private CancellationSignal cancellationSignal;
    private int maxAvailableTimes;
    private int failures;

    public FingerprintIdentify(Context context, BaseFingerprint.FingerprintIdentifyExceptionListener exceptionListener) {
        this.exceptionListener = exceptionListener;
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            } catch (Throwable e) {
                onException(e);
            }
        }
    }

    /** True when the device has a fingerprint sensor and at least one finger enrolled. */
    public boolean isFingerprintEnable() {
        try {
            return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
        } catch (Throwable e) {
            onException(e);
            return false;
        }
    }

    /** Listens for a finger until it matches or maxAvailableTimes fingers did not match. */
    public void startIdentify(int maxAvailableTimes, BaseFingerprint.FingerprintIdentifyListener listener) {
        this.maxAvailableTimes = maxAvailableTimes;
        this.identifyListener = listener;
        failures = 0;
        if (isFingerprintEnable()) {
            identify();
        }
    }

    /** Listens again after a cancel or a match, unless the identification has failed for good. */
    public void resumeIdentify() {
        if (identifyListener != null && cancellationSignal == null && failures < maxAvailableTimes && isFingerprintEnable()) {
            identify();
        }
    }

    public void cancelIdentify() {
        if (cancellationSignal != null) {
            CancellationSignal signal = cancellationSignal;
            cancellationSignal = null;
            signal.cancel();
        }
    }

    private void identify() {
        final CancellationSignal signal = new CancellationSignal();
        cancellationSignal = signal;
        try {
            manager.authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    cancellationSignal = null;
                    identifyListener.onSucceed();
                }

                @Override
                public void onAuthenticationFailed() {
                    failures++;
                    if (failures < maxAvailableTimes) {
                        identifyListener.onNotMatch(maxAvailableTimes - failures);
                    } else {
                        cancelIdentify();
                        identifyListener.onFailed(false);
                    }
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    if (signal != cancellationSignal) {
                        return; // cancelled by this side
                    }
                    cancellationSignal = null;
                    boolean locked = errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
                            || errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT;
                    if (locked && failures == 0) {
                        identifyListener.onStartFailedByDeviceLocked();
                    } else {
                        identifyListener.onFailed(locked);
                    }
                }
            }, null);
        } catch (Throwable e) {
            cancellationSignal = null;
            onException(e);
        }
    }

    private void onException(Throwable e) {
        if (exceptionListener != null) {
            exceptionListener.onCatchException(e);
        }
    }
}
