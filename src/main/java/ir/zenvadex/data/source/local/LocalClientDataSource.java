/*
 * Keeps client state in a preferences file named hermes_res and gathers device details for the
 * installation request. Each key is the Base64 form of a fixed label; string values (token, UUID,
 * TAG JSON) are Base64-encoded on write and decoded on read, while longs (token expiry, last
 * version) are stored as they are. getInstallationInfo fills a request model from device and SIM
 * details plus the last saved version, and readTAGFile parses the tag.info asset into JSON. The
 * preferences provider is a static field filled by the constructor, which every storage method
 * then uses directly.
 */
package ir.zenvadex.data.source.local;

import android.content.Context;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ir.zenvadex.Config;
import ir.zenvadex.base.baseprovider.local.PreferencesProvider;
import ir.zenvadex.data.model.InstallationRequestModel;
import ir.zenvadex.data.source.ClientDataSource;
import ir.zenvadex.helper.DebugHelper;
import ir.zenvadex.library.DeviceInfoLibrary;
import ir.zenvadex.library.TelephonyInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class LocalClientDataSource implements ClientDataSource.Local {

    private static LocalClientDataSource instance;
    /**
     * Shared by the class and created only once; the storage methods read it without a null check,
     * relying on the constructor having run getPreferences.
     */
    private static PreferencesProvider preferences;

    final String TAG = LocalClientDataSource.class.getSimpleName();
    Context context;


    private LocalClientDataSource(Context context) {
        this.context = context;
        // The return value is dropped; the call is made only to fill the static preferences field.
        getPreferences(context);
    }

    private static PreferencesProvider getPreferences(Context context) {
        if (preferences == null) {
            preferences = new PreferencesProvider(context, "hermes_res");
        }

        return preferences;
    }

    /**
     * The context from the first call is kept; later calls return the same instance whatever ctx
     * they pass.
     */
    public static LocalClientDataSource getInstance(Context ctx) {
        if (instance == null) {
            instance = new LocalClientDataSource(ctx);
        }
        return instance;
    }

    /**
     * Reverses the Base64 step used by the setters; both sides use the platform default charset
     * through getBytes and new String. A malformed stored value makes Base64.decode throw
     * IllegalArgumentException.
     */
    public static String decode(String encodedString) {
        byte[] valueDecoded = Base64.decode(encodedString, Base64.NO_WRAP);
        return new String(valueDecoded);
    }

    @Override
    public void clearLogin() {

        preferences.clearAll();
    }

    @Override
    public String getApkHashCode() {
        // Uses the context held by Config rather than this source's own context; any exception is
        // logged and null is returned.
        String result = null;
        try {
            result = new DeviceInfoLibrary(Config.getInstance().getContext()).getHash();
        } catch (Exception ex) {
            DebugHelper.d(TAG, ex);
        }
        return result;
    }

    @Override
    public String getClientToken() {
        // The key is rebuilt from the same label as in setClientToken so both hit the same entry;
        // a missing entry returns null without decoding.
        String tokenKey = Base64.encodeToString("client-token".getBytes(), Base64.NO_WRAP);

        String retVal = preferences.getString(tokenKey, null);
        if (retVal != null)
            retVal = decode(retVal);

        return retVal;
    }

    @Override
    public long getClientTokenExpire() {
        // The label must match setClientTokenExpire exactly; 0 is returned when no expiry was
        // saved.
        String tokenKey = Base64.encodeToString("client-token-expier".getBytes(), Base64.NO_WRAP);

        return preferences.getLong(tokenKey, 0);
    }

    @Override
    public InstallationRequestModel getInstallationInfo() {
        InstallationRequestModel requestModel = new InstallationRequestModel();

        // An exception from any device or SIM call is logged and the partly filled model is still
        // returned, with the fields after the failing call left unset.
        try {
            //It declared only for getting simcard info.
            TelephonyInfo telephonyInfo = new TelephonyInfo(context);

            DeviceInfoLibrary deviceInfo = new DeviceInfoLibrary(context);

            requestModel.setPseudo_unique_id(deviceInfo.getPsuedoUniqueID());
            requestModel.setApi_level("" + deviceInfo.getSDK());
            requestModel.setBrand(deviceInfo.getDeviceManufacturer());
            requestModel.setFingerprint(deviceInfo.getFingerprint());
            requestModel.setImei(deviceInfo.getIMEI());
            requestModel.setImsi(deviceInfo.getIMSI());
            requestModel.setModel(deviceInfo.getDeviceModel());
            requestModel.setNet_ident(deviceInfo.getNetIdent());
            requestModel.setSerial_number(deviceInfo.getSerialNumber());
            requestModel.setAndroid_id(deviceInfo.getAndroidId());
            requestModel.setCpu_arch(deviceInfo.getCPUArch());
            requestModel.setDisplay_density(deviceInfo.getDisplayDensity());
            requestModel.setDisplay_xdpi(deviceInfo.getDisplayXdpi());
            requestModel.setDisplay_ydpi(deviceInfo.getDisplayYdpi());
            requestModel.setDpi(deviceInfo.getDPI());
            requestModel.setScreen_layout(deviceInfo.getScreenLayout());

            requestModel.setNetworkOperatorNameSIM1(telephonyInfo.getNetworkOperatorNameSIM1());
            requestModel.setNetworkOperatorNameSIM2(telephonyInfo.getNetworkOperatorNameSIM2());

            // -1 is the getLastVersion default for never saved, so a first install leaves
            // prevVersion unset; a saved 12 sets prevVersion to 12.
            if (getLastVersion() != -1) requestModel.setPrevVersion(getLastVersion());

        } catch (Exception ex) {
            DebugHelper.d(TAG, ex);
        }
        return requestModel;
    }

    @Override
    public long getLastVersion() {
        String lastVersionKey = Base64.encodeToString("last-version".getBytes(), Base64.NO_WRAP);

        // -1 marks that no version was saved, and getInstallationInfo tests for exactly this
        // value.
        return preferences.getLong(lastVersionKey, -1);
    }

    @Override
    public JsonObject getTAG() {
        String tagKey = Base64.encodeToString("TAG".getBytes(), Base64.NO_WRAP);

        String result = preferences.getString(tagKey, null);
        JsonObject response = null;
        if (result != null) {
            JsonParser parser = new JsonParser();
            // The stored text is Base64 of the JSON, so it is decoded before parsing;
            // getAsJsonObject throws if the saved JSON is not an object.
            response = parser.parse(decode(result)).getAsJsonObject();
        }

        return response;
    }

    @Override
    public String getUUID() {
        String uuidKey = Base64.encodeToString("device-uuid".getBytes(), Base64.NO_WRAP);

        // A missing entry stays null; otherwise the Base64 written by setUUID is decoded.
        String retVal = preferences.getString(uuidKey, null);
        if (retVal != null)
            retVal = decode(retVal);

        return retVal;
    }

    @Override
    public JsonObject readTAGFile() {
        JsonObject encodedElement = null;

        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(context.getAssets().open("tag.info"), "UTF-8"));
            // readLine strips line breaks and the lines are joined with none, which the JSON
            // parser does not need.
            String result = "";
            String inputLine;
            while ((inputLine = in.readLine()) != null) {
                result += inputLine;
            }

            JsonParser parser = new JsonParser();
            encodedElement = parser.parse(result).getAsJsonObject();

        } catch (Exception ex) {
            // A missing tag.info asset or text that is not a JSON object ends up here, leaving
            // null as the result.
            DebugHelper.e(TAG, ex);
        } finally {
            // Closing is handled separately so a close failure is only logged and does not discard
            // an already parsed result.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ex) {
                DebugHelper.e(TAG, ex);
            }
        }

        return encodedElement;
    }

    @Override
    public void saveTAG(JsonObject tag) {
        // A null tag is not serialized or encoded; null is handed to putString as the value.
        String value = null;
        if (tag != null)
            value = tag.toString();


        String encodedKey = Base64.encodeToString("TAG".getBytes(), Base64.NO_WRAP);

        String encodedValue = null;
        // Encoding mirrors getTAG, which decodes before parsing.
        if (value != null)
            encodedValue = Base64.encodeToString(value.getBytes(), Base64.NO_WRAP);

        preferences.putString(encodedKey, encodedValue);
    }

    @Override
    public void setClientToken(String clientToken) {
        String tokenKey = Base64.encodeToString("client-token".getBytes(), Base64.NO_WRAP);

        // A null token skips encoding and is passed to putString as null.
        String encodedToken = null;
        if (clientToken != null)
            encodedToken = Base64.encodeToString(clientToken.getBytes(), Base64.NO_WRAP);

        preferences.putString(tokenKey, encodedToken);
    }

    @Override
    public void setClientTokenExpire(long expire) {
        String tokenKey = Base64.encodeToString("client-token-expier".getBytes(), Base64.NO_WRAP);

        // Stored as a raw long, unlike the string values, so getClientTokenExpire reads it with no
        // decode step.
        preferences.putLong(tokenKey, expire);
    }

    @Override
    public void setLastVersion(long lastVersion) {
        String lastVersionKey = Base64.encodeToString("last-version".getBytes(), Base64.NO_WRAP);

        preferences.putLong(lastVersionKey, lastVersion);
    }

    @Override
    public void setUUID(String uuid) {
        String uuidKey = Base64.encodeToString("device-uuid".getBytes(), Base64.NO_WRAP);

        String encodedUuid = null;
        if (uuid != null)
            encodedUuid = Base64.encodeToString(uuid.getBytes(), Base64.NO_WRAP);

        preferences.putString(uuidKey, encodedUuid);
    }
}
