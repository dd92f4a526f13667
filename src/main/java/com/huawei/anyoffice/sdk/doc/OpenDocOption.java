/*
 * Mutable holder for the arguments of a document-open request, which SecReader passes to
 * SecReaderImpl in openDocWithSDK and openFile. The fields are public and also exposed through
 * getters and setters; nothing here is validated or given a default.
 */
package com.huawei.anyoffice.sdk.doc;

import android.content.Context;
import android.os.Bundle;

/**
 * @Description : OpenDocOption
 */
public class OpenDocOption {
    public String filePath;
    public String packageName;
    public Context context;
    /**
     * SecReader's four-argument openDocWithSDK leaves this null and sets only context, file path,
     * package name and open mode.
     */
    public Bundle extras;
    
    public String openMode;

    public Context getContext() {
        return context;
    }

    public Bundle getExtras() {
        return extras;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getOpenMode() {
        return openMode;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setOpenMode(String openMode) {
        this.openMode = openMode;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
