/*
 * Requests an access token off the UI thread. doInBackground hands its first argument to
 * requestToken, which encrypts it with DesCrypto, builds a parameter map and posts the query made
 * by RequestSigner.buildQuery to RequestSigner.authUrl through postRequest. postRequest reads the
 * whole reply, parses it as JSON and reports the token and expiry, or a failure, to the listener.
 * Those callbacks run on the worker thread and use the listener, so setListener must be called
 * before execute.
 */
package com.jalnedex.wocloud;

import android.app.Activity;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.HttpsURLConnection;

public class TokenTask extends AsyncTask<String, Void, String> {
	public LoginCallback listener;
	public Activity activity;

	public TokenTask(Activity activity) {

		this.activity = activity;

	}
    @Override
    protected String doInBackground(String... urls) {
        // Only urls[0] is read, so an empty argument array throws here; the null return means
        // results arrive only through the listener.
        requestToken(urls[0]);
		return null;
    }

	public void setListener(LoginCallback listener) {
		this.listener = listener;
	}

	public void requestToken(String input){
		try {
			// TreeMap iterates its keys in sorted order: client_id, deviceid, grant_type, logon.
			final Map<String, String> params =new TreeMap<String, String>();
			params.put("client_id", DesCrypto.encrypt("", ""));
			params.put("logon", DesCrypto.encrypt(input, ""));
			params.put("grant_type", "client_credentials");
			params.put("deviceid", "");

			postRequest(RequestSigner.buildQuery(params),RequestSigner.authUrl);
		} catch (Exception e) {
			// Failures while encrypting or building the query are only printed here; no listener
			// callback fires on this path.
			e.printStackTrace();
		}


	}

	public void postRequest(String postBody, String urlString) {
		HttpURLConnection hcon = null;
		InputStreamReader reader = null;
		try {
			URL url = null;

			url = new URL(urlString);
			HttpsURLConnection conHttps=null;
			// HttpsURLConnection extends HttpURLConnection, so both branches leave hcon ready for
			// the same setup below.
			if(url.getProtocol().toLowerCase().equals("https")) {
				conHttps=(HttpsURLConnection) url.openConnection();
				hcon=conHttps;

			}
			else {
				hcon= (HttpURLConnection) url.openConnection();

			}

			hcon.setRequestMethod("POST");
			hcon.setDoOutput(true);
			hcon.setDoInput(true);
			// Connect and read each time out after 30 000 ms; a timeout throws and ends in
			// onFailure.
			hcon.setConnectTimeout(30*1000);
			hcon.setReadTimeout(30*1000);

			hcon.addRequestProperty("x-wocloud-version-v", "3.0");
			hcon.addRequestProperty("x-wocloud-net-access", "ETHER");
			hcon.addRequestProperty("channel", "echance");
			PrintWriter requestWriter = new PrintWriter(hcon.getOutputStream());
			requestWriter.write(postBody);
			// The writer is never closed before reading, so without this flush the buffered body
			// might not be sent.
			requestWriter.flush();

			reader = new InputStreamReader(hcon.getInputStream());
			BufferedReader bufferReader = new BufferedReader(reader);
			String line = null;
			StringBuffer sb = new StringBuffer();
			// readLine drops line breaks, so a reply spread over several lines is joined into one
			// string before parsing.
			while ( (line= bufferReader.readLine()) != null) {
				sb.append(line);
			}

			com.alibaba.fastjson.JSONObject resultJson = JSON.parseObject(sb.toString().trim());
			// Both keys must be present: {"access_token":"abc","expires_in":3600} gives
			// onTokenReceived("abc","3600"), because getString turns the number into text.
			if (resultJson.containsKey("access_token") && resultJson.containsKey("expires_in")) {
				listener.onTokenReceived(resultJson.getString("access_token"),resultJson.getString("expires_in"));
			} else {
				listener.onFailure("");
			}

		} catch (Exception e) {
			// Reached on connection errors, on HTTP error statuses (getInputStream throws for
			// them) and on parse errors.
			listener.onFailure("");
			e.printStackTrace();
		}
		finally {
			if (hcon != null) {
				hcon.disconnect();

			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}
}
