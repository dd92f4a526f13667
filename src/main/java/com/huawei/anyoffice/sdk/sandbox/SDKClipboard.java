/*
 * Singleton clipboard that keeps the app's copied text in native storage and keeps the system
 * clipboard blank. setText clears the system clipboard and stores the text natively. getText
 * prefers real system text and otherwise reads native text. onPause saves the system text in the
 * text field and overwrites the clipboard with spaces, ending on a single space. onResume puts the
 * saved text back if the clipboard then reads null or a single space.
 */
package com.huawei.anyoffice.sdk.sandbox;

import android.content.Context;
import android.text.ClipboardManager;

import com.huawei.anyoffice.sdk.SDKContext;
import com.huawei.anyoffice.sdk.log.Log;

public class SDKClipboard extends ClipboardManager
{
    private static SDKClipboard instance;
    
    /**
     * System clipboard text saved by onPause and restored by onResume; it stays null until onPause
     * sees non-null system text.
     */
    private String text;
    
    private String TAG = "SDKClipboard";
    
    private SDKClipboard()
    {
        
    }
    
    private void clearSysClipboard()
    {
        // Uses the SDK's app context, so before SDKContext has one this only logs and leaves the
        // system clipboard as it is.
        Context context = SDKContext.getInstance().getAppContext();
        
        if (null == context)
        {
            Log.e(TAG, "clearSysClipboard: SDK not init");
            return;
        }
        
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (null == clipboard)
        {
            Log.e(TAG, "clearSysClipboard: get sys clip service failed");
            return;
        }
        
        // set blank text and then empty text to clear the system clipboard
        clipboard.setText(" ");
        clipboard.setText("");
    }
    
    public static SDKClipboard getInstance()
    {
        if (null == instance)
        {
            instance = new SDKClipboard();
        }
        
        return instance;
    }
    
    private native String nativeGetText();
    
    private native boolean nativeHasText();
    
    private native void nativeSetText(String text);
    
    @Override
    public CharSequence getText()
    {
        Context context = SDKContext.getInstance().getAppContext();
        
        if (null != context)
        {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (null != clipboard)
            {
                if (clipboard.getText() != null)
                {
                    String clipText = clipboard.getText().toString();
                    // if sys clipboard is not empty, priority perform
                    if (!clipText.equals("") && !clipText.equals(" "))
                    {
                        Log.i(TAG, "gettext from sys");
                        return clipboard.getText();
                    }
                }
            }
        }
        
        Log.i(TAG, "gettext from sdk");
        return nativeGetText();
    }
    
    @Override
    public boolean hasText()
    {
        // Reports only native storage, so it can be false while getText returns system text.
        return nativeHasText();
    }
    
    public void onPause(Context context)
    {
        if (null == context)
        {
            Log.e(TAG, " SVN_API_Clipboard_FrontToBack para is null ");
            return;
        }
        
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (null == clipboard)
        {
            return;
        }
        
        if (clipboard.getText() != null)
        {
            text = clipboard.getText().toString();
            
            // overwrite the system clipboard with blank text of growing length
            // to clear the clipboard data.
            String blank = " ";
            String[] STRARRAY = new String[20];
            STRARRAY[0] = blank;
            // Builds 20 strings of 1 to 20 spaces, so STRARRAY[2] is three spaces. Each is written
            // in turn, then a single space is left that onResume recognises.
            for (int i = 1; i < 20; i++)
            {
                STRARRAY[i] = STRARRAY[i - 1] + blank;
            }
            for (int i = 0; i < 20; i++)
            {
                clipboard.setText(STRARRAY[i]);
            }
            clipboard.setText(blank);
            
            Log.d(TAG, " SVN_API_Clipboard_FrontToBack ");
        }
    }
    
    public void onResume(Context context)
    {
        if (null == context)
        {
            Log.e(TAG, " SVN_API_Clipboard_BackToFront para is null ");
            return;
        }
        
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (null == clipboard)
        {
            return;
        }
        else
        {
            // Restores only while the clipboard still reads as onPause left it, so text copied in
            // the meantime is kept.
            if ((null == clipboard.getText()) || " ".equals(clipboard.getText()))
            {
                if ((null != text) && (!text.equals("")))
                {
                    clipboard.setText(text);
                }
                
                Log.d(TAG, " SVN_API_Clipboard_BackToFront ");
            }
        }
    }
    
    @Override
    public void setText(CharSequence text)
    {
        clearSysClipboard();
        
        // The system clipboard is cleared first, then the text goes to native storage only; a null
        // argument throws at toString after the clear has already happened.
        nativeSetText(text.toString());
    }
}
