/*
 * Keeps one process-wide analytics client that checks the app's manifest meta-data, lazily opens a
 * server session, and sends events, page views, push records and exception reports. Each public
 * submit method first runs isSdkEnabled on the calling thread, then queues the network work on a
 * single-thread executor, so requests go out one at a time in submit order. The session id is only
 * changed from inside those queued tasks. It is cached in memory and in default SharedPreferences,
 * and createSession obtains it from the server together with device, app and tag data. When a send
 * is answered with code 100 or 101, the session is dropped, its id is kept as the previous
 * session, and the request is repeated once with a fresh session.
 */
package net.melsafen.amaroidsdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.melsafen.amaroidsdk.api.AdvertisingIdReader;
import net.melsafen.amaroidsdk.api.ApiClient;
import net.melsafen.amaroidsdk.crash.ExceptionHandlerFactory;
import net.melsafen.amaroidsdk.dto.SonSession;
import net.melsafen.amaroidsdk.dto.SonSuccess;

/**
 * Singleton reached through getInstance. The three tags are only read when createSession runs, so
 * setTags must be called before the first session is created for them to reach the server.
 */
public class Amaroid {
    private static Amaroid instance;
    private String firstTag;
    private String secondTag;
    private String thirdTag;
    /**
     * With a single worker thread, one task's session lookup and reset finish before the next task
     * reads sessionId.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Only records the last value passed to setAutoTrackViewActivity; registration happens in that
     * setter.
     */
    private boolean autoTrackViewActivity = false;

    private String amaroidId;
    /**
     * Stays null while reading fails, so each later session creation tries again.
     */
    private String advertisingId;
    /**
     * In-memory copy of the stored session id; null means getOrCreateSessionId will load or create
     * one.
     */
    private Long sessionId;

    /**
     * Gathers every ABI string the device reports and reduces them to one number with
     * ListHasher.hashAbiList. Missing properties arrive as empty strings and repeated entries are
     * kept, and both are passed on as they are.
     */
    private long getCpuAbiHash() {
        List<String> itemSet = new ArrayList<>();
        itemSet.add(Build.CPU_ABI);
        itemSet.add(Build.CPU_ABI2);

        itemSet.add(getSystemProperty("ro.product.cpu.abi3", ""));
        itemSet.add(getSystemProperty("ro.product.cpu.abi4", ""));

        // SUPPORTED_ABIS exists only from API 21, hence the version check before reading it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.SUPPORTED_ABIS != null)
            itemSet.addAll(Arrays.asList(Build.SUPPORTED_ABIS));

        return ListHasher.hashAbiList(itemSet);
    }

    /**
     * Reads a system property by reflection on the hidden android.os.SystemProperties class. Any
     * failure, such as the class or method being unavailable, yields defaultValue instead of an
     * exception.
     */
    private String getSystemProperty(String key, String defaultValue) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            return (String) systemProperties.getMethod("get", String.class, String.class).invoke(systemProperties, key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    // Writes at most four levels of the cause chain
    private void writeThrowable(PrintWriter printWriter, PrintWriter errorCodeWriter, Throwable throwable) {
        // Each level writes a "Class: message" header, then one tab-indented "at" line per frame,
        // all CRLF-terminated; a null message prints as empty.
        int levelsLeft = 4;
        Throwable current = throwable;
        while (current != null && levelsLeft > 0) {
            StackTraceElement[] stackTrace = current.getStackTrace();
            printWriter.printf(Locale.US, "%s: %s\r\n", current.getClass().getName(), current.getMessage() != null ? current.getMessage() : "");
            // This second writer gets only the class name, with no message, followed by the same
            // frame lines.
            errorCodeWriter.print(current.getClass().getName());
            for (StackTraceElement stackTraceElement : stackTrace) {
                printWriter.printf(Locale.US, "\tat %s.%s(%s:%d)\r\n", stackTraceElement.getClassName(), stackTraceElement.getMethodName(), stackTraceElement.getFileName(), stackTraceElement.getLineNumber());
                errorCodeWriter.printf(Locale.US, "\tat %s.%s(%s:%d)\r\n", stackTraceElement.getClassName(), stackTraceElement.getMethodName(), stackTraceElement.getFileName(), stackTraceElement.getLineNumber());
            }
            current = current.getCause();
            // Example: an exception whose cause has its own cause writes three levels, while a
            // six-deep chain stops after four.
            levelsLeft--;
        }
    }

    /**
     * Returns true only when the manifest's VERSION meta-data equals 133, the ENABLE flag is not
     * false, and a non-empty amaroidId can be read. A wrong or missing version, or a missing
     * amaroidId, becomes IllegalArgumentException, which is logged and turned into false.
     */
    private boolean isSdkEnabled(Context context) {
        try {
            Integer sdkVersion = getSdkVersion(context);
            if (sdkVersion == null || sdkVersion == -1 || !sdkVersion.equals(133)) {
                throw new IllegalArgumentException("Amaroid SDK version must be set in AndroidManifest.xml correctly!");
            }
            return isEnabledInManifest(context) && !getAmaroidId(context).isEmpty();
        } catch (IllegalArgumentException e) {
            Log.e("Amaroid", "AmaroidSDK is disable!", e);
            return false;
        }
    }

    /**
     * Builds a device id for when Settings.Secure has no android_id. The high half hashes "9"
     * followed by the length modulo 10 of six Build fields; for example, a BRAND of length 17 adds
     * the digit 7. The low half hashes the serial number property, or ril.serialnumber, or a fixed
     * fallback string, so repeated calls on one device give the same UUID.
     */
    private String generateUuid() {
        String fallbackDeviceId = "00000000";
        String uniqueDeviceId = "9" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.DEVICE.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10);
        String deviceId = null;
        try {
            deviceId = getSystemProperty("ro.serialno", getSystemProperty("ril.serialnumber", "00000000"));
        } catch (Exception ignored) {
        }
        if (deviceId == null) {
            deviceId = fallbackDeviceId;
        }
        return new UUID(uniqueDeviceId.hashCode(), deviceId.hashCode()).toString();
    }

    /**
     * Reads the manifest only while the cached value is null or empty; a failed read throws
     * IllegalArgumentException and leaves the cache unchanged.
     */
    private String getAmaroidId(Context context) throws IllegalArgumentException {
        if (amaroidId == null || amaroidId.isEmpty())
            amaroidId = readAmaroidId(context);

        return amaroidId;
    }

    /**
     * Saves the current id under the previous-session key, then clears it from memory and storage.
     * The next getOrCreateSessionId therefore asks the server for a new session, and createSession
     * passes along the old id from getPreSessionId.
     */
    private void resetSession(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putLong("MELSAFEN_ANALYTICS_PRE_SESSION_ID", sessionId).apply();
        sessionId = null;
        prefs.edit().remove("MELSAFEN_ANALYTICS_SESSION_ID").apply();
    }

    private Long getPreSessionId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 marks that nothing is stored and is mapped to null.
        Long preSessionId = prefs.getLong("MELSAFEN_ANALYTICS_PRE_SESSION_ID", -1L);
        return preSessionId == -1 ? null : preSessionId;
    }

    /**
     * Looks in three places in turn: the in-memory field, then the SESSION_ID preference (where -1
     * means absent), then a server request through createSession, whose result is cached in both.
     * Server failures propagate to the calling task, which logs them.
     */
    private Long getOrCreateSessionId(Context context) throws IllegalAccessException {
        if (this.sessionId != null)
            return this.sessionId;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.sessionId = prefs.getLong("MELSAFEN_ANALYTICS_SESSION_ID", -1L);
        if (this.sessionId == -1)
            this.sessionId = null;

        if (this.sessionId != null)
            return this.sessionId;

        this.sessionId = createSession(context);
        prefs.edit().putLong("MELSAFEN_ANALYTICS_SESSION_ID", this.sessionId).apply();
        return this.sessionId;
    }

    private Long createSession(Context context) throws IllegalAccessException {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            // Besides package name and version, the request carries the tags from setTags, device
            // and display facts, hashed feature and ABI lists, the Android, advertising and
            // amaroid ids, and the previous session id.
            SonSession res = ApiClient.getInstance().requestSession(context.getPackageName(), packageInfo.versionName, packageInfo.versionCode,
                    firstTag, secondTag, thirdTag,
                    Build.BRAND, Build.MODEL, Build.VERSION.SDK_INT, getScreenSize(context),
                    context.getResources().getDisplayMetrics().densityDpi, getSystemFeatures(context),
                    getCpuAbiHash(), getAndroidId(context), getAdvertisingId(context), getAmaroidId(context), getPreSessionId(context));

            // A null or zero error code counts as success; any other code becomes an
            // IllegalAccessException carrying that code.
            if (res.getErrorCode() == null || res.getErrorCode() == 0)
                return res.getId();
            else
                throw new IllegalAccessException("unable to get session, errorCode: " + res.getErrorCode());
        } catch (PackageManager.NameNotFoundException e) {
            // A missing own package is rethrown unchecked, as IllegalArgumentException.
            throw new IllegalArgumentException("unable to get session", e);
        }
    }

    /**
     * Calls AdvertisingIdReader only when no id is cached. A failure is logged and the current
     * null or empty value is returned, so session creation still proceeds.
     */
    private String getAdvertisingId(Context context) {
        if (advertisingId == null || advertisingId.isEmpty()) {
            try {
                advertisingId = AdvertisingIdReader.getInfo(context).getId();
            } catch (Exception e) {
                Log.e("Amaroid", "unble to get Advertising ID", e);
            }
        }
        return advertisingId;
    }

    /**
     * Creates the shared instance on first call.
     */
    public static Amaroid getInstance() {
        if (instance == null)
            instance = new Amaroid();

        return instance;
    }

    /**
     * Uses Settings.Secure android_id and falls back to generateUuid only when the platform
     * returns null.
     */
    private String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        if (androidId == null)
            androidId = generateUuid();
        return androidId;
    }

    /**
     * Example: a normal-size screen 1080 px wide and 1920 px high gives "1080x1920 normal", while
     * an unlisted size class gives "unknown" followed by the raw masked value, without pixel
     * sizes.
     */
    private String getScreenSize(Context context) {
        String size;
        int value = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        if (value == Configuration.SCREENLAYOUT_SIZE_SMALL)
            size = "small";
        else if (value == Configuration.SCREENLAYOUT_SIZE_NORMAL)
            size = "normal";
        else if (value == Configuration.SCREENLAYOUT_SIZE_LARGE)
            size = "large";
        else if (value == Configuration.SCREENLAYOUT_SIZE_XLARGE)
            size = "x-large";
        else
            return "unknown " + value;
        return width + "x" + height + " " + size;
    }

    /**
     * Collects the names of all system features and reduces them with ListHasher.hashFeatureList;
     * a null feature array gives an empty list.
     */
    private Long getSystemFeatures(Context context) {
        FeatureInfo[] systemAvailableFeatures = context.getPackageManager().getSystemAvailableFeatures();
        List<String> featureSet = new ArrayList<>();
        if (systemAvailableFeatures != null) {
            for (FeatureInfo featureInfo : systemAvailableFeatures)
                featureSet.add(featureInfo.name);
        }
        return ListHasher.hashFeatureList(featureSet);
    }

    /**
     * Returns the VERSION meta-data, -1 if the key is absent, or null when the lookup throws, for
     * instance when the app has no meta-data bundle. isSdkEnabled rejects both -1 and null.
     */
    private Integer getSdkVersion(Context context) {
        Integer sdkVersion = null;
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            sdkVersion = metaData.getInt("net.melsafen.amaroidsdk.VERSION", -1);
        } catch (Exception e) {
            Log.e("Amaroid", "unable to get sdkVersion from manifest", e);
        }
        return sdkVersion;
    }

    /**
     * Reads amaroidId as an int meta-data value and returns it as a decimal string; an absent key,
     * read as -1, throws IllegalArgumentException.
     */
    private String readAmaroidId(Context context) {
        try {
            Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            int id = bundle.getInt("net.melsafen.amaroidsdk.amaroidId", -1);
            if (id == -1)
                throw new IllegalArgumentException("unable to get amaroidId from manifest");
            return String.valueOf(id);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException("unable to get amaroidId from manifest", e);
        }
    }

    /**
     * Defaults to enabled: only an explicit false for the ENABLE key turns the SDK off, and any
     * lookup failure leaves it on.
     */
    private boolean isEnabledInManifest(Context context) {
        boolean isEnabled = true;
        try {
            isEnabled = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getBoolean("net.melsafen.amaroidsdk.ENABLE", true);
        } catch (Exception ignored) {
        }
        if (!isEnabled)
            Log.w("Amaroid", "AmaroidSDK is disable by 'net.melsafen.amaroidsdk.ENABLE' meta-data");
        return isEnabled;
    }

    /**
     * Replaces the process-wide default uncaught exception handler with the one
     * ExceptionHandlerFactory builds for this application.
     */
    public void enableExceptionTracker(Application application) {
        Thread.setDefaultUncaughtExceptionHandler(ExceptionHandlerFactory.create(application));
    }

    /**
     * Returns only the in-memory value, which is null until a task has loaded or created a
     * session, and null again right after a reset.
     */
    public Long getSessionId() {
        return sessionId;
    }

    public boolean isAutoTrackViewActivityEnable() {
        return autoTrackViewActivity;

    }

    /**
     * Stores the flag and registers or unregisters the shared ActivityLifecycleTracker with the
     * application.
     */
    public void setAutoTrackViewActivity(Application application, boolean autoTrack) {
        autoTrackViewActivity = autoTrack;
        if (autoTrack)
            application.registerActivityLifecycleCallbacks(ActivityLifecycleTracker.getInstance());
        else
            application.unregisterActivityLifecycleCallbacks(ActivityLifecycleTracker.getInstance());
    }

    public void setTags(String firstTag, String secondTag, String thirdTag) {
        this.firstTag = firstTag;
        this.secondTag = secondTag;
        this.thirdTag = thirdTag;
    }

    /**
     * The enabled check runs on the caller's thread and rereads the manifest on each call. The
     * send runs later on the executor, where every exception, including session failures, is only
     * logged.
     */
    public void submitEvent(Context context, String category, Long value, String data3, String data4) {
        if (!isSdkEnabled(context))
            return;
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    SonSuccess res = ApiClient.getInstance().sendEvent(getOrCreateSessionId(context), category, value, data3, data4, getAmaroidId(context));

                    // On error code 100 or 101 the session is reset and the event sent once more
                    if (res.getErrorCode() == 101 || res.getErrorCode() == 100) {
                        // The retry's result is not examined, so each event causes at most one
                        // extra request.
                        resetSession(context);
                        ApiClient.getInstance().sendEvent(getOrCreateSessionId(context), category, value, data3, data4, getAmaroidId(context));
                    }
                } catch (Exception e) {
                    Log.e("Amaroid", "Unable to submitEvent", e);
                }
            }
        });
    }

    /** The report's task, which a crash handler can wait for; null when the SDK is disabled. */
    public Future<?> submitEventException(Context context, Throwable throwable) {
        if (!isSdkEnabled(context))
            return null;
        return executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    StringWriter stringWriter = new StringWriter();
                    PrintWriter traceWriter = new PrintWriter(stringWriter);
                    StringWriter stringErrorCodeWriter = new StringWriter();
                    PrintWriter errorCodeWriter = new PrintWriter(stringErrorCodeWriter);
                    writeThrowable(traceWriter, errorCodeWriter, throwable);
                    // The hash is String.hashCode of the full trace text, including messages, so
                    // the same exception with the same message and frames gives the same hash.
                    Integer hash = stringWriter.toString().hashCode();
                    SonSuccess res = ApiClient.getInstance().sendException(getOrCreateSessionId(context), stringWriter.toString(), hash, getAmaroidId(context));

                    if (res.getErrorCode() == 101 || res.getErrorCode() == 100) {
                        resetSession(context);
                        ApiClient.getInstance().sendException(getOrCreateSessionId(context), stringWriter.toString(), hash, getAmaroidId(context));
                    }
                } catch (Exception e) {
                    Log.e("Amaroid", "Unable to submitEventException", e);
                }
            }
        });
    }

    /**
     * Sends one page view for subject in the background, with the same enabled check and single
     * session retry as submitEvent.
     */
    public void submitEventPageView(Context context, String subject) {
        if (!isSdkEnabled(context))
            return;
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    SonSuccess res = ApiClient.getInstance().sendPageView(getOrCreateSessionId(context), subject, getAmaroidId(context));

                    if (res.getErrorCode() == 101 || res.getErrorCode() == 100) {
                        resetSession(context);
                        ApiClient.getInstance().sendPageView(getOrCreateSessionId(context), subject, getAmaroidId(context));
                    }
                } catch (Exception e) {
                    Log.e("Amaroid", "Unable to submitEventPageView", e);
                }
            }
        });
    }

    /**
     * Records a push message with the same enabled check, background send and single retry as
     * submitEvent.
     */
    public void submitPush(Context context, Long msg_id, String name, String src_activity, String extra) {
        if (!isSdkEnabled(context))
            return;
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    SonSuccess res = ApiClient.getInstance().sendPush(getOrCreateSessionId(context), msg_id, name, src_activity, extra, getAmaroidId(context));

                    if (res.getErrorCode() == 101 || res.getErrorCode() == 100) {
                        resetSession(context);
                        ApiClient.getInstance().sendPush(getOrCreateSessionId(context), msg_id, name, src_activity, extra, getAmaroidId(context));
                    }
                } catch (Exception e) {
                    Log.e("Amaroid", "Unable to submitEvent", e);
                }
            }
        });
    }

}
