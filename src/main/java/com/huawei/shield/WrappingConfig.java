/*
 * Reads six boolean switches once from a properties resource bundled on the classpath and serves
 * them through getters. The first getWrappingConfig call builds the single instance, and
 * construction does all the loading and parsing. A missing resource leaves the Properties empty,
 * so every switch takes its default of false. Each value is re-decoded as UTF-8 and must read
 * exactly "true" or "false" after trimming; anything else falls back to the default.
 */
package com.huawei.shield;

import com.huawei.anyoffice.sdk.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

public class WrappingConfig
{
    private static String tag = "WrappingConfig.java";
    
    private static WrappingConfig wrappingConfig;

    private boolean isNeedLoadConfigData = true;
    
    private boolean isProhibitScreenShotWrap = false;
    
    private boolean isProhibitCopyAndPasteWrap = false;
    
    private boolean isFileSandboxWrap = false;
    
    private boolean isWebviewWrap = false;
    
    private boolean isHttpOverL4Wrap = false;
    
    private boolean isSocketOverL4Wrap = false;

    private Properties properties = new Properties();
    
    private static String configPath = "/assets/wrappingConfig.properties";
    
    /**
     * Synchronized so concurrent first callers cannot build two instances and read the file twice.
     */
    public static synchronized WrappingConfig getWrappingConfig()
    {
    	if (wrappingConfig == null)
    	{
    		wrappingConfig = new WrappingConfig();
    	}
        
        return wrappingConfig;
    }

    /**
     * 读取配置文件并解析各项开关
     */
    private WrappingConfig()
    {
        InputStream inputStream = null;
        try
        {
            // The leading slash makes the path absolute within the classpath rather than relative
            // to this class's package.
            inputStream = WrappingConfig.class.getResourceAsStream(configPath);
            if (inputStream != null)
            {
                properties.load(inputStream);
                Log.i(tag, "getResourceAsStream from assets success!");
            }
            else
            {
                Log.i(tag, "getResourceAsStream from assets fail!");
                // This flag only changes the log message below; parsing still runs, against empty
                // properties.
                isNeedLoadConfigData = false;
            }
        }
        catch (IOException e)
        {
            Log.e(tag, "IOException");
        }
        finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException e)
                {
                    Log.e(tag, "close file error");
                }
            }
        }

        if (!isNeedLoadConfigData)
        {
            Log.i(tag, "WrappingConfig is not exist, so use default config");
        }
        // Keys absent from the loaded properties, including after a failed or missing load, yield
        // false here.
        isProhibitScreenShotWrap = parseBooleanFromPropertyFile("isProhibitScreenShotWrap", properties, false);
        isProhibitCopyAndPasteWrap = parseBooleanFromPropertyFile("isProhibitCopyAndPasteWrap", properties, false);
        isFileSandboxWrap = parseBooleanFromPropertyFile("isFileSandboxWrap", properties, false);
        isWebviewWrap = parseBooleanFromPropertyFile("isWebviewWrap", properties, false);
        isHttpOverL4Wrap = parseBooleanFromPropertyFile("isHttpOverL4Wrap", properties, false);
        isSocketOverL4Wrap = parseBooleanFromPropertyFile("isSocketOverL4Wrap", properties, false);
        Log.i(tag, "isProhibitScreenShotWrap " + isProhibitScreenShotWrap);
        Log.i(tag, "isProhibitCopyAndPasteWrap " + isProhibitCopyAndPasteWrap);
        Log.i(tag, "isFileSandboxWrap " + isFileSandboxWrap);
        Log.i(tag, "isWebviewWrap " + isWebviewWrap);
        Log.i(tag, "isHttpOverL4Wrap " + isHttpOverL4Wrap);
        Log.i(tag, "isSocketOverL4Wrap " + isSocketOverL4Wrap);
    }

    /**
     *
     * 解析Boolean型数据
     */
    private static boolean parseBooleanFromPropertyFile(String key, Properties props, boolean defaultValue)
    {
        boolean result = false;
        String value = encodingProperties2UTF(props.getProperty(key));
        if (value != null && !"".equals(value))
        {
            value = value.trim();
            if ("true".equals(value))
            {
                result = true;
            }
            else if ("false".equals(value))
            {
                result = false;
            }
            else
            {
                result = defaultValue;
            }
        }
        else
        {
            result = defaultValue;
        }
        return result;
    }

    /**
     *
     * 编码方式转换为UTF8
     */
    private static String encodingProperties2UTF(String value)
    {
        String result = null;
        if (value != null && !"".equals(value))
        {
            try
            {
                // Whitespace-only values return null, which the caller treats like a missing key.
                if (value.trim().equals("")) {
                    return null;
                }
                result = new String(value.getBytes("ISO8859-1"), "UTF-8");
            }
            catch (UnsupportedEncodingException unsupportedEncodingException)
            {
                Log.e(tag, "UnsupportedEncodingException");
            }

        }

        return result;
    }

	public boolean isFileSandboxWrap()
	{
		return isFileSandboxWrap;
	}

	public boolean isHttpOverL4Wrap()
	{
		return isHttpOverL4Wrap;
	}

	public boolean isProhibitCopyAndPasteWrap()
	{
		return isProhibitCopyAndPasteWrap;
	}

	public boolean isProhibitScreenShotWrap()
	{
		return isProhibitScreenShotWrap;
	}

	public boolean isSocketOverL4Wrap()
	{
		return isSocketOverL4Wrap;
	}

	public boolean isWebviewWrap()
	{
		return isWebviewWrap;
	}
}
