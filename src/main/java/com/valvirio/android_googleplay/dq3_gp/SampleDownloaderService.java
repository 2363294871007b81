package com.valvirio.android_googleplay.dq3_gp;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Download service that supplies the licensing key, the salt and the alarm receiver to the
 * downloader library.
 */
public class SampleDownloaderService extends DownloaderService {

    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    
    // used by the preference obfuscater
    private static final byte[] SALT = new byte[] {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    /**
     * This public key is used by the SDK to verify that the apk was
     * downloaded to this device from a trusted source
     */
    @Override
    public String getPublicKey() {
        return BASE64_PUBLIC_KEY;
    }

    /**
     * This is used by the preference obfuscater to make sure that your
     * obfuscated preferences are different than the ones used by other
     * applications.
     */
    @Override
    public byte[] getSALT() {
        // The salt is returned as the array itself, so a caller that changes it changes it for
        // every later call.
        return SALT;
    }

    /**
     * Class name of the alarm receiver.
     */
    @Override
    public String getAlarmReceiverClassName() {
        // Names the receiver class that the downloader uses for its alarm.
        return SampleAlarmReceiver.class.getName();
    }

}
