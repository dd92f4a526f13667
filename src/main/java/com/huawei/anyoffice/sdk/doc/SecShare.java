/*
 * Sharing API whose three methods ignore their arguments and each return true, so a caller sees
 * success whatever it passes.
 */
package com.huawei.anyoffice.sdk.doc;

import android.content.Context;
import android.content.Intent;

/**
 * document share API
 * 
 */
public class SecShare
{
    public boolean registerShareMIMEType(String mimeType)
    {
        return true;
    }
    
    public boolean shareDoc(Context context, String filePath)
    {
        return true;
    }
    
    public boolean saveSharedDoc(Intent intent, String filePath)
    {
        return true;
    }
    
}
