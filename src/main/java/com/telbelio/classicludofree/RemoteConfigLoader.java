/*
 * Wraps Firebase Remote Config for AndroidGame. The constructor registers in-app defaults from an
 * XML resource and starts an asynchronous fetch-and-activate. Only a successful completion copies
 * the values into the fields that the getters return. Until then, and after a failed fetch,
 * getters return the initial values: app version 74, null strings and 0.
 */
package com.telbelio.classicludofree;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.ludo.IntParser;

/**
 * Firebase Remote Config loader.
 */

class RemoteConfigLoader {
    /**
     * This is reported until a fetch succeeds, because the XML defaults are not copied into fields
     * without one.
     */
    private int appVersion = 74;
    private String publicInfo;
    private String publicAddress;
    private int showPublicInfo;

    private FirebaseRemoteConfig remoteConfig;
    private AndroidGame game;

    RemoteConfigLoader(AndroidGame game) {
        this.game = game;

        // Get Remote Config instance.
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Defaults only apply when applyConfig runs, covering keys the server does not send.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_default);

        fetchConfig();
    }

    private void fetchConfig() {

        // The listener is scoped to the game activity, so Play services drops it if the activity
        // stops first, and then applyConfig is skipped.
        remoteConfig.fetchAndActivate().addOnCompleteListener(game, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                // Success covers a false result too, which means nothing new was activated, so the
                // current active values are still applied.
                if (task.isSuccessful()) {
                    applyConfig();
                }
            }
        });
    }

    private void applyConfig() {
        String quoteVersion = remoteConfig.getString("quote_version");
        String appVersionString = remoteConfig.getString("ludo_app_version");
        String showInfo = remoteConfig.getString("ludo_showPublic_info");

        IntParser.parseIntOrZero(quoteVersion);
        appVersion = IntParser.parseIntOrZero(appVersionString);
        publicInfo = remoteConfig.getString("public_info_ludo");
        publicAddress = remoteConfig.getString("publicInfo_address_ludo");
        showPublicInfo = IntParser.parseIntOrZero(showInfo);
    }

    int getAppVersion(){
        return appVersion;
    }

    /**
     * Null before the first successful fetch.
     */
    String getPublicInfo() {
        return publicInfo;
    }

    String getPublicAddress() {
        return publicAddress;
    }

    int getShowPublicInfo() {
        return showPublicInfo;
    }
}
