/*
 * Derives short hash strings from the app's package name and each of its signing certificates.
 * getAppSignatureHashes reads the signatures through the wrapped context's PackageManager and
 * passes each one, as a char string, to hashSignature. A hash that comes back null is skipped. An
 * exception while reading the package info ends the loop and returns whatever was collected, which
 * may be an empty list.
 */
package ir.zenvadex.user.signature;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

public class AppSignatureHasher extends ContextWrapper {

    public static final String TAG = "AppSignatureHasher";

    public AppSignatureHasher(Context base) {
        super(base);
    }

    public ArrayList<String> getAppSignatureHashes() {
        ArrayList<String> appCodes = new ArrayList<>();

        try {

            String packageName = getPackageName();

            PackageManager packageManager = getPackageManager();
            Signature[] signatures = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES).signatures;

            for (Signature signature : signatures) {

                String hash = hashSignature(packageName, signature.toCharsString());

                if (hash != null) {
                    appCodes.add(hash);
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "Package not found", e);
        }

        return appCodes;
    }

    /**
     * Hashes the text "packageName signature" with SHA-256 over its UTF-8 bytes and keeps the
     * first 9 bytes. It then Base64-encodes them without padding or line breaks: 9 bytes are 72
     * bits, which encode to exactly 12 characters, and the first 11 are returned. It returns null
     * only when SHA-256 is unavailable.
     */
    private static String hashSignature(String packageName, String signature) {
        String appInfo = packageName + " " + signature;
        try {

            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(appInfo.getBytes(Charset.forName("UTF-8")));
            byte[] hashSignature = messageDigest.digest();

            hashSignature = Arrays.copyOfRange(hashSignature, 0, 9);

            String appCode = Base64.encodeToString(hashSignature, Base64.NO_PADDING
                    | Base64.NO_WRAP);
            appCode = appCode.substring(0, 11);

            return appCode;

        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "No Such Algorithm Exception", e);
        }

        return null;
    }
}
