/*
 * Contract that takes an Android context and refreshes a temp directory; the refresh may throw
 * SDCardUnmountedException.
 */
package com.huawei.anyoffice.sdk.doc.api;

import android.content.Context;

import com.huawei.anyoffice.sdk.exception.SDCardUnmountedException;

public interface FileCryptAPI
{
    
    void setContext(Context context);
    
    void updataTempDirWithIsEnc(boolean isEnc) throws SDCardUnmountedException;
    
}
