// Stand-in for App42's Java SDK (com.shephertz.app42.paas.sdk.java.App42API): keys are not checked,
// the upload service looks files up in a local folder (see upload.UploadService).
package com.shephertz.app42.paas.sdk.java;

import com.shephertz.app42.paas.sdk.java.upload.UploadService;

public class App42API {
    private static String loggedInUser;

    public static void initialize(String apiKey, String secretKey) {
    }

    public static UploadService buildUploadService() {
        return new UploadService();
    }

    public static void setLoggedInUser(String user) {
        loggedInUser = user;
    }
}
