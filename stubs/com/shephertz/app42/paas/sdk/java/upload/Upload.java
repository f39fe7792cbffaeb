// Stand-in for App42's Java SDK (com.shephertz.app42.paas.sdk.java.upload.Upload): the files found, each with its URL.
package com.shephertz.app42.paas.sdk.java.upload;

import java.util.ArrayList;

public class Upload {
    private final ArrayList<File> fileList = new ArrayList<>();

    public ArrayList<File> getFileList() {
        return fileList;
    }

    public static class File {
        public String url;
    }
}
