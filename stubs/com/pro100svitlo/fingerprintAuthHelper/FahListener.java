// Stand-in for the fingerprint helper library's listener (no registry here serves the library).
package com.pro100svitlo.fingerprintAuthHelper;

public interface FahListener {

    void onFingerprintStatus(boolean authSuccessful, int errorType, CharSequence errorMess);

    void onFingerprintListening(boolean isAlreadyListening, long millisLeft);
}
