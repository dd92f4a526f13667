/*
 * Moves strings and byte arrays through native encrypt and decrypt calls, converting text as
 * UTF-8. In the encryption and decryption pair, ciphertext is wrapped in Android Base64.
 * encryption runs Encrypt then getEncText, and decryption runs getEncData then Decrypt, so a value
 * made by one is read back by the other. Failures are logged and mostly return null, but Decrypt,
 * DecryptByte and decryption can hand back their input instead. digestSHA256 stands apart and runs
 * purely in Java.
 */
package com.huawei.anyoffice.sdk.sandbox;

import android.util.Base64;

import com.huawei.anyoffice.sdk.log.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptTool
{
    
    private static final String LOGTAG = "ENCTOOL";
    
    /*
     * whether enc is encrypted
     */
    private static final boolean Encryptswitch = true;
    
    /**
     * 
     * DecodeAndDecrypt
     * 
     * @param strEnc
     *            strEnc
     * @return String
     */
    public static String DecodeAndDecrypt(String strEnc)
    {
        try
        {
            // A null strEnc throws NullPointerException here; a null native result falls through
            // to the error log and returns null.
            byte[] temp = nativeDecodeAndDecrypt(strEnc.getBytes("UTF-8"));
            if (null != temp)
            {
                return new String(temp, "UTF-8");
            }
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        
        Log.e(LOGTAG, "DecodeAndDecrypt param err:" + strEnc);
        return null;
    }
    
    /**
     * 
     * Decrypt
     * 
     * @param input
     *            input
     * @return String
     */
    public static String Decrypt(byte[] input)
    {
        String output = null;
        String logMsg;
        
        if ((null == input) || (0 == input.length))
        {
            logMsg = "Failure to decrypt text: illegal parameters";
            Log.e("Security", logMsg);
            return output;
        }
        
        try
        {
            // output first holds the input read as UTF-8 text. If nativeDecrypt returns null,
            // output is never replaced, so the method returns the undecrypted input as a string
            // rather than null.
            output = new String(input, "UTF-8");
            Log.i("Security", "Decrypt: " + output);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        
        byte[] temp = nativeDecrypt(input);
        if (null != temp)
        {
            try
            {
                output = new String(temp, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
                output = null;
            }
        }
        else
        {
            logMsg = "Failure to dec data: " + output;
            
            Log.e("Security", logMsg);
        }
        return output;
    }
    
    /**
     * 
     * DecryptByte
     * 
     * @param input
     *            input
     * @return byte[]
     */
    public static byte[] DecryptByte(byte[] input)
    {
        byte[] output;
        String logMsg;
        
        if ((null == input) || (0 == input.length))
        {
            logMsg = "Failure to decrypt text: illegal parameters";
            Log.e("Security", logMsg);
            return null;
        }
        
        // The input array itself is the fallback, so a failed native decrypt returns the caller's
        // own array unchanged.
        output = input;
        
        byte[] temp = nativeDecrypt(input);
        if (null != temp)
        {
            output = temp;
        }
        return output;
        
    }
    
    /**
     * 
     * Encrypt
     * 
     * @param input
     *            input
     * @return byte[]
     */
    public static byte[] Encrypt(String input)
    {
        byte[] temp = null;
        byte[] output = null;
        String logMsg;
        
        if ((null == input) || (true == input.isEmpty()))
        {
            logMsg = "Failure to encrypt text: illegal parameter!";
            Log.e("Security", logMsg);
            return null;
        }

        int outLen = 0;
        try
        {
            // The native length acts only as a gate: zero, a negative value, or an encoding
            // failure that leaves outLen at 0 returns null before encrypting; the length sizes
            // nothing here.
            outLen = (int) nativeGetEncryptLen((long) input.getBytes("UTF-8").length);
        }
        catch(UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        
        // With no usable length, null is returned.
        if (0 >= outLen)
        {
        	Log.e("Security", "Failure to get enc data len!");
            return null;
        }
        
        
        try
        {
            temp = nativeEncrypt(input.getBytes("UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        if (null != temp)
        {
            output = temp;
        }
        else
        {
            // Native encryption failure also returns null.
            Log.e("Security", "Failure to enc data!");
        }
        
        Log.i("Security", "enc end!");
        
        return output;
    }
    
    /**
     * 
     * Encrypt
     * 
     * @param input
     *            input
     * @return byte[]
     */
    public static byte[] Encrypt(byte[] input)
    {
        // Throws on null input; on failure null is returned.
        byte[] output = null;
        
        // Unlike the String overload, an empty array is not rejected here; its length of 0 goes to
        // nativeGetEncryptLen, and only a non-positive answer from there stops it.
        int outLen = (int) nativeGetEncryptLen((long) input.length);
        
        if (0 >= outLen)
        {
        	Log.e("Security", "Failure to get enc data len!");
            return output;
        }
        
        byte[] temp = nativeEncrypt(input);
        if (null != temp)
        {
            output = temp;
        }
        
        return output;
    }
    
    /**
     * 
     * EncryptAndEncode
     * 
     * @param input
     *            input
     * @return String
     */
    public static String EncryptAndEncode(String input)
    {
        byte[] temp = null;
        try
        {
            // Null input throws NullPointerException; native code does both steps, and its bytes
            // are read back as UTF-8 text, with null returned if that conversion fails.
            temp = nativeEncryptAndEncode(input.getBytes("UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        
        if (null == temp)
        {
            Log.e("Security", "Failure to Cencrypt text!");
            return null;
        }
        else
        {
            String string = null;
            try
            {
                string = new String(temp, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            return string;
        }
    }
    
    /**
     * decryption
     * 
     * @param input
     *            input
     * @return String
     */
    public static String decryption(String input)
    {
        String output = input;
        // Encryptswitch is a constant true, so this branch always runs; with it false the input
        // would pass through unchanged.
        if (true == Encryptswitch)
        {
            byte[] data = getEncData(input);
            
            // If Base64 decoding and its UTF-8 fallback both give nothing, as for null input, the
            // original input is returned rather than null.
            if ((null != data) && (0 != data.length))
            {
                output = Decrypt(data);
            }
            else
            {
                Log.e("Security", "Failure to decrypt text!");
            }
        }
        return output;
        
    }
    
    /**
     * digestSHA256
     * 
     * @param input
     *            input
     * @return String
     */
    public static String digestSHA256(String input)
    {
        String result = null;
        MessageDigest mDigest;
        byte[] data;
        
        try
        {
            data = input.getBytes("UTF-8");
            mDigest = MessageDigest.getInstance("SHA-256");
            
            mDigest.reset();
            mDigest.update(data);
            
            byte[] byteDigest = mDigest.digest();
            
            StringBuffer buf = new StringBuffer();
            
            for (int index = 0, len = byteDigest.length; index < len; index++)
            {
                // Masking gives 0 to 255. Values below 0x10 get a leading zero so every byte
                // becomes two hex digits: 0x0a becomes "0a", not "a". The 32-byte SHA-256 digest
                // therefore yields 64 lowercase characters.
                int byteValue = byteDigest[index] & 0xFF;
                if (byteValue < 0x10)
                {
                    buf.append(0);
                }
                buf.append(Integer.toHexString(byteValue));
            }
            
            result = buf.toString();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchAlgorithmException e)
        {
            Log.e("Security", "toSHA256(): " + e);
            // A missing SHA-256 provider is rethrown unchecked, while an encoding failure returns
            // null and null input throws NullPointerException at getBytes.
            throw new RuntimeException(e);
        }
        
        return result;
    }
    
    /**
     * 
     * encryption
     * 
     * @param input
     *            input
     * @return String
     */
    public static String encryption(String input)
    {
        String output = input;
        if (true == Encryptswitch)
        {
            byte[] data = Encrypt(input);
            if (null != data)
            {
                // Only a non-null Encrypt result is Base64-encoded; getEncText would return an
                // empty string for empty data.
                output = getEncText(data);
            }
            else
            {
                Log.e("Security", "Failure to encrypt text: ");
                // Null here means encryption failed or the input was null or empty.
                output = null;
            }
        }
        
        return output;
        
    }
    
    /**
     * 
     * getEncData
     * 
     * @param text
     *            text
     * @return byte[]
     */
    public static byte[] getEncData(String text)
    {
        byte[] encodedData = null;
        if (null == text)
        {
            return encodedData;
        }
        
        try
        {
            // Base64.DEFAULT decoding accepts the line breaks that getEncText's DEFAULT encoding
            // inserts. Text that is not valid Base64 falls back to its raw UTF-8 bytes, so plain
            // text can reach Decrypt.
            encodedData = Base64.decode(text, Base64.DEFAULT);
        }
        catch (IllegalArgumentException e)
        {
            Log.e("Security", "Failure to decode encrypted data: " + e.toString());
            try
            {
                encodedData = text.getBytes("UTF-8");
            }
            catch (UnsupportedEncodingException e2)
            {
                e2.printStackTrace();
            }
        }
        
        return encodedData;
    }
    
    /** 
     * getEncText
     * 
     * @param data
     *            data
     * @return String
     */
    public static String getEncText(byte[] data)
    {
        
        // Null or empty data yields an empty string rather than null.
        String string = "";
        String logMsg;
        
        if ((null == data) || (0 == data.length))
        {
            logMsg = "Failure to getEncText: illegal parameter";
            Log.e("Security", logMsg);
            return string;
        }
        
        // DEFAULT wraps long output into lines and ends with a newline, so the result is not
        // single-line.
        string = Base64.encodeToString(data, Base64.DEFAULT);
        
        return string;
    }
    
    /**
     * Each native method takes and returns raw bytes, and every caller here treats a null return
     * as failure.
     */
    private static native byte[] nativeDecodeAndDecrypt(byte[] data);
    
    private static native byte[] nativeDecrypt(byte[] data);
    
    private static native byte[] nativeEncrypt(byte[] data);
    
    private static native byte[] nativeEncryptAndEncode(byte[] data);
    
    private static native long nativeGetEncryptLen(long inLen);
}
