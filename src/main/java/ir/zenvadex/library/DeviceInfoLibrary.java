/*
 * Reads device facts from Build, Settings.Secure, the TelephonyManager and the context's resources
 * and display metrics, and each getter queries afresh without caching. getApplicationIcon looks up
 * any package by name. Only getIMEI and getIMSI turn a missing permission into null, while getHash
 * passes its exceptions to the caller.
 */
package ir.zenvadex.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * The device facts an installation reports, the hash of the host's signing certificates and an
 * application's icon. Facts the device withholds (no permission) are null.
 */
public class DeviceInfoLibrary {

    /**
     * Every non-static getter reads through this context, so getHash hashes the certificates of
     * this context's own package.
     */
    private final Context context;

    public DeviceInfoLibrary(Context context) {
        this.context = context;
    }

    /**
     * An unknown package name gives null rather than an exception.
     */
    public static Drawable getApplicationIcon(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * SHA-1, in hex, of the host package's signing certificates.
     */
    @SuppressLint("PackageManagerGetSignatures")
    public String getHash() throws Exception {
        // All certificates feed one digest in array order, so two signers give a single hash of
        // both.
        Signature[] signatures = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        if (signatures != null) {
            for (Signature signature : signatures) {
                digest.update(signature.toByteArray());
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // %02x keeps leading zeros, so the 20-byte SHA-1 becomes 40 hex characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** An id made from the build's facts: the same on every installation of one device model. */
    public String getPsuedoUniqueID() {
        // The values are joined with no separator and turned into a name-based (MD5, version 3)
        // UUID, so equal build facts always give the same id.
        String facts = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        return UUID.nameUUIDFromBytes(facts.getBytes()).toString();
    }

    public int getSDK() {
        return Build.VERSION.SDK_INT;
    }

    public String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getFingerprint() {
        return Build.FINGERPRINT;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getIMEI() {
        try {
            return telephony().getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getIMSI() {
        try {
            return telephony().getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }

    /** MCC and MNC of the network in use. */
    public String getNetIdent() {
        return telephony().getNetworkOperator();
    }

    @SuppressLint("HardwareIds")
    public String getSerialNumber() {
        return Build.SERIAL;
    }

    @SuppressLint("HardwareIds")
    public String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getCPUArch() {
        // The first listed ABI is the device's preferred one; an empty list gives null.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : null;
    }

    public float getDisplayDensity() {
        // This is a scale factor, not dpi: for example 2.0 on a 320 dpi screen (320 / 160).
        return metrics().density;
    }

    public float getDisplayXdpi() {
        return metrics().xdpi;
    }

    public float getDisplayYdpi() {
        return metrics().ydpi;
    }

    public int getDPI() {
        return metrics().densityDpi;
    }

    public int getScreenLayout() {
        // A bit field that packs screen size, long-screen, layout-direction and round flags, read
        // with the Configuration SCREENLAYOUT masks.
        return context.getResources().getConfiguration().screenLayout;
    }

    private DisplayMetrics metrics() {
        return context.getResources().getDisplayMetrics();
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
