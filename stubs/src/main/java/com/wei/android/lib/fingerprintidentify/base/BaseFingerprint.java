// Stand-in for the unserved FingerprintIdentify library: the callbacks of a fingerprint identification.
package com.wei.android.lib.fingerprintidentify.base;

public class BaseFingerprint {

    public interface FingerprintIdentifyListener {
        void onSucceed();

        void onNotMatch(int availableTimes);

        void onFailed(boolean isDeviceLocked);

        void onStartFailedByDeviceLocked();
    }

    public interface FingerprintIdentifyExceptionListener {
        void onCatchException(Throwable exception);
    }
}
