// Stand-in for the fingerprint helper library, which no registry here serves. The sensor is a
// device, so this is a plain helper over the platform's FingerprintManager: it listens, counts
// unrecognised tries and keeps a try time-out, with only the members that this app calls.
package com.pro100svitlo.fingerprintAuthHelper;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.SystemClock;
import android.util.Log;

public class FingerprintAuthHelper {

    /** No sensor, or no finger enrolled. */
    public static final int NOT_AVAILABLE = -101;
    /** A finger that is not recognised. */
    public static final int NOT_RECOGNIZED = -104;
    private static final int MAX_TRIES = 5;

    private final FingerprintManager manager;
    private final FahListener listener;
    private final long tryTimeOut;
    /**
     * The key name is only a log tag here; the library uses it as the alias of a keystore key
     * whose cipher it passes to the sensor.
     */
    private final String keyName;
    private final boolean logging;
    private CancellationSignal cancellation;
    private int failedTries;
    private long timeOutEnd;

    private FingerprintAuthHelper(Builder builder) {
        manager = (FingerprintManager) builder.context.getSystemService(Context.FINGERPRINT_SERVICE);
        listener = builder.listener;
        tryTimeOut = builder.tryTimeOut;
        keyName = builder.keyName;
        logging = builder.logging;
    }

    public boolean isHardwareEnable() {
        return manager != null && manager.isHardwareDetected();
    }

    public boolean canListenByUser() {
        return isHardwareEnable() && manager.hasEnrolledFingerprints();
    }

    public void startListening() {
        long millisLeft = timeOutEnd - SystemClock.elapsedRealtime();
        if (millisLeft > 0) {
            listener.onFingerprintListening(false, millisLeft);
            return;
        }
        if (!canListenByUser()) {
            listener.onFingerprintStatus(false, NOT_AVAILABLE, "Fingerprint is not available");
            return;
        }
        stopListening();
        cancellation = new CancellationSignal();
        // The crypto object is null, and platform errors and help messages are not overridden, so
        // they never reach the listener; the library reports them through onFingerprintStatus.
        manager.authenticate(null, cancellation, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                log("recognised");
                failedTries = 0;
                listener.onFingerprintStatus(true, 0, "");
            }

            @Override
            public void onAuthenticationFailed() {
                log("not recognised");
                listener.onFingerprintStatus(false, NOT_RECOGNIZED, "Finger not recognised");
                if (++failedTries >= MAX_TRIES) {
                    failedTries = 0;
                    stopListening();
                    timeOutEnd = SystemClock.elapsedRealtime() + tryTimeOut;
                    listener.onFingerprintListening(false, tryTimeOut);
                }
            }
        }, null);
        listener.onFingerprintListening(true, 0);
    }

    public void stopListening() {
        if (cancellation != null) {
            cancellation.cancel();
            cancellation = null;
        }
    }

    public void cleanTimeOut() {
        timeOutEnd = 0;
        failedTries = 0;
    }

    public void onDestroy() {
        stopListening();
    }

    private void log(String message) {
        if (logging) {
            Log.d(keyName, message);
        }
    }

    public static class Builder {
        private final Context context;
        private final FahListener listener;
        private long tryTimeOut;
        private String keyName = "FingerprintAuthHelper";
        private boolean logging;

        public Builder(Context context, FahListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTryTimeOut(long millis) {
            tryTimeOut = millis;
            return this;
        }

        public Builder setKeyName(String keyName) {
            this.keyName = keyName;
            return this;
        }

        public Builder setLoggingEnable(boolean logging) {
            this.logging = logging;
            return this;
        }

        public FingerprintAuthHelper build() {
            return new FingerprintAuthHelper(this);
        }
    }
}
