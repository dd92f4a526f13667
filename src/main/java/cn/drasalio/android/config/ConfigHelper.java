/*
 * Reads an asset file as UTF-8 and returns its lines joined with no separator, so line breaks are
 * dropped; failures to open or read surface as IOException.
 */
package cn.drasalio.android.config;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ConfigHelper {

    public static String getConfigContent(Context context,String asset) throws IOException {
	StringBuilder builder = new StringBuilder();
	AssetManager assets = context.getAssets();
	BufferedReader bufferedReader = new BufferedReader(
		new InputStreamReader(assets.open(asset), "UTF-8"));
	String line = null;
	while ((line = bufferedReader.readLine()) != null) {
	    builder.append(line);
	}
	
	return	builder.toString();

    }
    
}
