package com.huawei.anyoffice.sdk.doc;

import android.content.Intent;

/**
 * Intent Used for open document
 */
public class OpenDocIntent extends Intent
{
    /**
     * Builds an empty intent; nothing from the given intent is carried over.
     */
    public OpenDocIntent(Intent intent)
    {

    }
    
    /**
     * get username
     * 
     * @return Return openedDocument UserName
     */
    public String getUsername()
    {
        // Always null here, whatever intent was passed in.
        return null;
    }
    
    /**
     * get path of document
     * 
     * @return Return file Path
     */
    public String getDocPath()
    {
        // Always null here.
        return null;
    }
    
}
