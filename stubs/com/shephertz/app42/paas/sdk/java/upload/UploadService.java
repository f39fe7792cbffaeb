// Stand-in for App42's Java SDK (com.shephertz.app42.paas.sdk.java.upload.UploadService): getFileByName
// finds the file of that name in a local folder, the setting "app42.files" (system property, default
// "app42-files" in the working directory), and answers its file: URL; a missing file is an exception.
package com.shephertz.app42.paas.sdk.java.upload;

import com.shephertz.app42.paas.sdk.java.App42CallBack;

import java.io.File;
import java.net.MalformedURLException;

public class UploadService {
    public void getFileByName(String name, App42CallBack callback) {
        File file = new File(System.getProperty("app42.files", "app42-files"), name);
        if (!file.isFile()) {
            callback.onException(new Exception("No file found with the name " + name));
            return;
        }
        Upload upload = new Upload();
        Upload.File found = new Upload.File();
        try {
            found.url = file.toURI().toURL().toString();
        } catch (MalformedURLException e) {
            callback.onException(e);
            return;
        }
        upload.getFileList().add(found);
        callback.onSuccess(upload);
    }
}
