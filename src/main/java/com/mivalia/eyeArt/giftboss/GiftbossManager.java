/*
 * Loads the app's remote configuration and keeps each parsed section in one shared singleton,
 * falling back to cached or bundled JSON when the network fails. Construction loads the ad and
 * video settings from files saved by the last successful fetch, or else from bundled assets.
 * fetchConfig then posts a signed request; on success, parseModelFromJson replaces the section
 * objects, merges A/B overrides into the switchers and video sections, and caches the ad and video
 * text. Callers read the public fields directly, so any of them may be swapped for a new object
 * after a fetch.
 */
package com.mivalia.eyeArt.giftboss;

import android.text.TextUtils;

import com.mivalia.eyeArt.CustomApplication;
import com.mivalia.eyeArt.managers.EventLogger;
import com.mivalia.eyeArt.managers.ResourceManager;
import com.mivalia.eyeArt.managers.UsageData;
import com.mivalia.eyeArt.utils.Constants;
import com.google.gson.Gson;
import com.renmera.network.Request;
import com.renmera.network.RequestListener;
import com.renmera.network.StringRequest;

import java.io.File;
import java.security.MessageDigest;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftbossManager {
    /**
     * Built from the application context when the class is first loaded, so that context must
     * already exist by then.
     */
    private static final String TEMP_ADS_DISPLAY_CONFIG_FILE = CustomApplication.Companion.getContext().getFilesDir() + File.separator + "temp_ads_display_config.json";
    private static final String TEMP_VIDEO_CONFIG_FILE = CustomApplication.Companion.getContext().getFilesDir() + File.separator + "temp_video_config.json";
    private static final String ADS_DISPLAY_CONFIG_JSON = "ads_display_config.json";
    private static final String VIDEO_CONFIG_JSON = "video_config.json";

    private static final String CLIENT_NAME = "Android_Eyeart";

    private static final String CONFIG_SERVER_URL_DEBUG = "http://api-dev.config-host.example";
    private static final String CONFIG_SERVER_URL_RELEASE = "https://api.config-host.example";

    private static GiftbossManager instance;

    public GiftVideoConfig videoConfig;
    public GiftAdsDisplayConfig adsDisplayConfig;
    public GiftSwitchersConfig giftSwitchersConfig;
    public GiftShopConfig giftShopConfig;
    private boolean hasSyncOnce = false;

    /**
     * Synchronized so that concurrent first calls create only one instance. The constructor reads
     * files, so the first call does disk work on the calling thread.
     */
    public static synchronized GiftbossManager getInstance() {
        if (instance == null) {
            instance = new GiftbossManager();
        }
        return instance;
    }

    public void fetchConfig(Completion completion) {
        // Once a fetch has succeeded, completion receives true at once and the request is still
        // sent. The same completion can then be called again from the response.
        if (hasSyncOnce && completion != null) completion.onResult(true);
        ResourceManager.INSTANCE.downloadResource();

        String categories = "ads_display_config,switchers_config,shop_config,video_config";
        // This string is hashed below and also sent as the request body, timestamp included, so
        // the two uses must stay identical.
        String params = "{\"client_name\":\"Android_Eyeart\",\"client_version\":\"1.0\",\"timestamp\":" + System.currentTimeMillis() + ",\"category\":\"" + categories + "\"}";
        String accessKey = "";
        try {
            // The key is the hex MD5 of params followed by the hex MD5 of the salt. digest()
            // resets the MessageDigest, so one instance serves both hashes. If hashing throws,
            // accessKey stays empty and the request still goes out.
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            String saltHash = Constants.INSTANCE.toHexString(messageDigest.digest("YOUR_ACCESS_KEY_SALT".getBytes()));
            String accessKeyFinal = params + saltHash;
            byte[] resultByte = messageDigest.digest(accessKeyFinal.getBytes());
            accessKey = Constants.INSTANCE.toHexString(resultByte);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // A one-element array lets the anonymous listener record the start time, because captured
        // locals must be effectively final.
        final Long[] time = new Long[1];
        Request<String> request = new StringRequest(null, Constants.INSTANCE.serverURL(CONFIG_SERVER_URL_RELEASE) + "/config?accesskey=" + accessKey,
                new RequestListener<String>() {

                    @Override
                    public void onStart() {
                        time[0] = System.currentTimeMillis();
                    }

                    @Override
                    public void onProgress(long writeBytes, long totalBytes) {

                    }

                    @Override
                    public void onSuccess(String data) {
                        hasSyncOnce = true;
                        parseModelFromJson(data, true);
                        if (completion != null) completion.onResult(true);
                        // Elapsed time is passed in seconds; for example, a 2500 ms request gives
                        // 2.5f to parseTimeToString.
                        EventLogger.INSTANCE.receiveAppConfig(true, null,
                                Constants.INSTANCE.parseTimeToString((System.currentTimeMillis() - time[0]) / 1000.f));
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onFailure(int statusCode, String error, Throwable e) {
                        // Restores the cached or bundled ad and video settings; the switcher and
                        // shop objects keep whatever they already hold.
                        parseModelFromLocal();
                        if (completion != null) {
                            completion.onResult(false);
                        }
                        // Picks the text to log in this order: the error string, then the
                        // exception's message, then the literal "null".
                        if (!TextUtils.isEmpty(error)) {
                            EventLogger.INSTANCE.receiveAppConfig(true, error,
                                    Constants.INSTANCE.parseTimeToString((System.currentTimeMillis() - time[0]) / 1000.f));
                        } else if (e != null && !TextUtils.isEmpty(e.getLocalizedMessage())) {
                            EventLogger.INSTANCE.receiveAppConfig(true, e.getLocalizedMessage(),
                                    Constants.INSTANCE.parseTimeToString((System.currentTimeMillis() - time[0]) / 1000.f));
                        } else {
                            EventLogger.INSTANCE.receiveAppConfig(true, "null",
                                    Constants.INSTANCE.parseTimeToString((System.currentTimeMillis() - time[0]) / 1000.f));
                        }
                    }
                });
        request.setMethod("POST");
        request.addHeader("Content-Type", "application/json");
        request.addHeader("Client-Name", CLIENT_NAME);
        request.addHeader("Client-Version", "1.0");
        request.setData(params);
        request.execute();
    }

    private GiftbossManager() {
        parseModelFromLocal();
        // Switchers and shop start as default instances, so their getters return built-in values
        // before any fetch succeeds. They are never cached on disk, so each app start begins from
        // these defaults.
        giftSwitchersConfig = new GiftSwitchersConfig();
        giftShopConfig = new GiftShopConfig();
    }

    /**
     * Each top-level section is optional, and a missing key leaves the current object untouched. A
     * JSONException skips the remaining sections, while sections already parsed keep their new
     * values.
     */
    private void parseModelFromJson(String json, boolean saveable) {
        try {
            JSONObject dataObj = new JSONObject(json);

            JSONObject switchersConfig = setupConfigForABTest(dataObj.optJSONObject("switchers_config"));
            if (switchersConfig != null) {
                String switchersConfigContent = switchersConfig.toString();
                giftSwitchersConfig = new Gson().fromJson(switchersConfigContent, GiftSwitchersConfig.class);

                // Step-by-step mode is decided only once. Users with any finished item get it off,
                // and new users get the server's showToolUnlock value.
                if (!UsageData.Companion.getINSTANCE().configuredStepByStepMode()) {
                    if (UsageData.Companion.getINSTANCE().finishedMetaIds().size() > 0) {
                        UsageData.Companion.getINSTANCE().openStepByStepMode(false); // override for old users
                    } else {
                        // only configured the first time:
                        UsageData.Companion.getINSTANCE().openStepByStepMode(giftSwitchersConfig.showToolUnlock);
                    }
                }
            }

            JSONObject shopConfig = dataObj.optJSONObject("shop_config");
            if (shopConfig != null) {
                String shopConfigContent = shopConfig.toString();
                giftShopConfig = new Gson().fromJson(shopConfigContent, GiftShopConfig.class);
            }

            JSONObject adsConfig = dataObj.optJSONObject("ads_display_config");
            if (adsConfig != null) {
                String adsConfigContent = adsConfig.toString();
                adsDisplayConfig = new Gson().fromJson(adsConfigContent, GiftAdsDisplayConfig.class);

                // Only network responses pass saveable as true. The old file is deleted first,
                // then the section text is written for parseModelFromLocal to read on the next
                // start.
                if (saveable) {
                    File file = new File(TEMP_ADS_DISPLAY_CONFIG_FILE);
                    file.delete();
                    Constants.INSTANCE.saveTextContent(adsConfigContent, TEMP_ADS_DISPLAY_CONFIG_FILE);
                }
            }

            JSONObject videoConfig = dataObj.optJSONObject("video_config");
            // The cached video text is taken after the A/B merge, so the next offline start reuses
            // the overridden values.
            videoConfig = setupConfigForABTest(videoConfig);
            if (videoConfig != null) {
                String videoConfigContent = videoConfig.toString();
                this.videoConfig = new Gson().fromJson(videoConfigContent, GiftVideoConfig.class);

                if (saveable) {
                    File file = new File(TEMP_VIDEO_CONFIG_FILE);
                    file.delete();
                    Constants.INSTANCE.saveTextContent(videoConfigContent, TEMP_VIDEO_CONFIG_FILE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads ad settings from the bundled asset, bypassing any cached file without deleting it.
     */
    public void localAdsConfig() {
        String adsConfigContent = Constants.INSTANCE.readAssetFile(ADS_DISPLAY_CONFIG_JSON);
        adsDisplayConfig = new Gson().fromJson(adsConfigContent, GiftAdsDisplayConfig.class);
    }

    private void parseModelFromLocal() {
        // A cached file from an earlier fetch wins over the bundled asset, and the ad and video
        // sections are chosen independently.
        File file = new File(TEMP_ADS_DISPLAY_CONFIG_FILE);
        if (file.exists()) {
            String adsConfigContent = Constants.INSTANCE.getTextContent(TEMP_ADS_DISPLAY_CONFIG_FILE);
            adsDisplayConfig = new Gson().fromJson(adsConfigContent, GiftAdsDisplayConfig.class);
        } else {
            String adsConfigContent = Constants.INSTANCE.readAssetFile(ADS_DISPLAY_CONFIG_JSON);
            adsDisplayConfig = new Gson().fromJson(adsConfigContent, GiftAdsDisplayConfig.class);
        }

        file = new File(TEMP_VIDEO_CONFIG_FILE);
        if (file.exists()) {
            String videoConfigContent = Constants.INSTANCE.getTextContent(TEMP_VIDEO_CONFIG_FILE);
            this.videoConfig = new Gson().fromJson(videoConfigContent, GiftVideoConfig.class);
        } else {
            String videoConfigContent = Constants.INSTANCE.readAssetFile(VIDEO_CONFIG_JSON);
            this.videoConfig = new Gson().fromJson(videoConfigContent, GiftVideoConfig.class);
        }
    }

    /**
     * Merges in place and returns data itself. If there is no ListABTestKeys array, getJSONArray
     * throws, the exception is caught, and data comes back unchanged, just as it does when the
     * array is empty.
     */
    private JSONObject setupConfigForABTest(JSONObject data) {
        if (data == null) return null;
        try {
            JSONArray list = data.getJSONArray("ListABTestKeys");
            if (list.length() == 0) return data;

            String groupName = UsageData.Companion.getINSTANCE().getString(UsageData.KEY_ABTEST_GROUP_NAME, "");
            // A group name is drawn only on the first call that reaches here after install. If the
            // first-install flag is already cleared and no name exists, the user stays out of the
            // test and keeps the base values.
            if (TextUtils.isEmpty(groupName)) {
                boolean isFirst = UsageData.Companion.getINSTANCE().getBoolValue(UsageData.KEY_FIRST_INSTALL_FOR_ABTest, true);
                if (isFirst) UsageData.Companion.getINSTANCE().saveValue(UsageData.KEY_FIRST_INSTALL_FOR_ABTest, false);
                else return data;

                // random()*100 lies in [0,100), so its remainder by 2 lies in [0,2) and truncates
                // to 0 or 1. For example, 0.537 gives 53.7, remainder 1.7, truncated to 1, so
                // group B.
                int i = (int) ((Math.random() * 100) % 2);
                groupName = i == 0 ? "A" : "B";
                UsageData.Companion.getINSTANCE().saveValue(UsageData.KEY_ABTEST_GROUP_NAME, groupName);

                EventLogger.INSTANCE.initABTest();
            }

            // Items whose groupName matches are candidates. The first matching item's group is
            // stored under one key shared by the switchers and video sections, and only items with
            // that same group are merged.
            for(int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                String itemGroupName = item.getString("groupName");
                if (TextUtils.equals(itemGroupName, groupName)) {
                    String group = item.getString("group");
                    String savedGroup = UsageData.Companion.getINSTANCE().getString(UsageData.KEY_ABTEST_GROUP, "");
                    if (TextUtils.isEmpty(savedGroup)) {
                        UsageData.Companion.getINSTANCE().saveValue(UsageData.KEY_ABTEST_GROUP, group);
                        savedGroup = group;
                    }
                    if (TextUtils.equals(group, savedGroup)) {
                        String key;
                        // Every key of the matching item, including groupName and group
                        // themselves, overwrites the top-level value of the same name in data.
                        Iterator iterator = item.keys();
                        while (iterator.hasNext()) {
                            key = (String) iterator.next();
                            data.putOpt(key, item.opt(key));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Receives true after a successful fetch, and possibly at once if an earlier fetch succeeded;
     * receives false after a failure.
     */
    public interface Completion {
        void onResult(Boolean success);
    }
}
