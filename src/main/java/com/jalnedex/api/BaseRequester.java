/*
 * Base class for screens that call the server through Volley: a subclass supplies handleJson and
 * handleText, and the send methods build the request, queue it on one static RequestQueue shared
 * by every instance, and route the result back. GET parameters are signed and encrypted into the
 * URL. Successful GET bodies are URL-decoded and AES-decrypted with the caller's app key before
 * being parsed as JSON. Failures become a localized message chosen by error type and status code.
 * The dialog variants show a progress dialog after queuing and close it from the callbacks.
 */
package com.jalnedex.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ClearCacheRequest;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jalnedex.R;
import com.jalnedex.activity.LoginAndRegister.LoginActivity;
import com.jalnedex.security.AesCipher;
import com.jalnedex.security.RequestSigner;
import com.jalnedex.util.LoadingDialogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取网络数据基类
 */
public abstract class BaseRequester {

	/**
	 * Always the static sharedQueue once construction finishes, so requests from every instance go
	 * through one queue.
	 */
	public RequestQueue requestQueue;
	public Context context;
	public Dialog progressDialog;
	/**
	 * The initial timeout of every send method, which also allows zero retries: 1000000 ms is 1000
	 * seconds, about 16.7 minutes.
	 */
	public static int requestTimeoutMs = 1000000;
	public SharedPreferences preferences;
	/**
	 * Per-user preferences file whose name is the value stored under chivalrous_num in the
	 * preferences file; it supplies user_guid for the request header, and subclasses read their
	 * own keys from it.
	 */
	public SharedPreferences userPrefs;
	/**
	 * Holds only the most recent request from any send method, because each call replaces it.
	 */
	public StringRequest request;
	public static String messageTitle = "Message";
	/**
	 * Created from the application context, so it is not tied to any single Activity.
	 */
	private static RequestQueue sharedQueue;

	public BaseRequester(Activity setContext) {
		this.context = setContext;
		preferences = setContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		userPrefs = setContext.getSharedPreferences(preferences.getString("chivalrous_num", null), Context.MODE_PRIVATE);
		// Runs on every construction, before any send method can read ApiUrls fields such as
		// userInfoUrl.
		ApiUrls.load(setContext);
		requestQueue = initRequestQueue();
	}

	/**
	 * Same setup as the Activity constructor, but with a non-Activity context the logged-elsewhere
	 * dialog is never shown.
	 */
	public BaseRequester(Context setContext) {
		this.context = setContext;
		preferences = setContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		userPrefs = setContext.getSharedPreferences(preferences.getString("chivalrous_num", null), Context.MODE_PRIVATE);
		ApiUrls.load(setContext);
		requestQueue = initRequestQueue();
	}

	private RequestQueue initRequestQueue() {

		// requestQueue is still null here during construction, so the shared queue is always
		// taken; the first instance to get here creates it.
		if (requestQueue == null) {
			if (sharedQueue == null) {
				sharedQueue = Volley.newRequestQueue(context.getApplicationContext(), null);
				sharedQueue.start();
			}
			requestQueue = sharedQueue;
		}
		// Every construction queues a ClearCacheRequest over the volley folder in the cache
		// directory, which is the folder Volley's default queue caches into, so responses cached
		// there get cleared.
		File cacheDir = new File(context.getCacheDir(), "volley");
		DiskBasedCache cache = new DiskBasedCache(cacheDir);
		ClearCacheRequest clearCacheRequest = new ClearCacheRequest(cache, null);
		requestQueue.add(clearCacheRequest);

		return requestQueue;
	}

	//判断Activity是否存在且未在结束
	public static boolean isActivityAlive(Activity activity) {
		if (activity == null) {
			return false;
		}

		if (activity.isFinishing()) {
			return false;
		}

		return true;
	}

	/**
	 * The error listeners test these types only after timeout and server errors, and report them
	 * as a connection failure.
	 */
	public static boolean isNetworkError(Object error) {
		return ((error instanceof NetworkError) || (error instanceof NoConnectionError));
	}

	/**
	 * AuthFailureError is grouped with ServerError, so both get their text from getErrorMessage
	 * and its status-code mapping.
	 */
	public static boolean isServerError(Object error) {
		return ((error instanceof ServerError) || (error instanceof AuthFailureError));
	}

	/**
	 * Display progress dialog with passed message, bound to the given request.
	 */
	public void showProgress(Context context, String message, StringRequest request) {

		// A null or empty message shows no dialog and leaves progressDialog as it was, so a later
		// dismissProgress may close a dialog from an earlier call.
		if (message != null && !"".equals(message)) {
			progressDialog = LoadingDialogUtil.createCancelableDialog(context,
					message, request);
			progressDialog.show();
		}
	}

	public void sendGetRequest(Map<String, String> requestParams, final String appKey, String setUrl) {
		// The encrypted query is appended to setUrl with no separator, so setUrl must already end
		// where the query string begins.
		String encryptedSignature = RequestSigner.buildEncryptedQuery(requestParams, RequestSigner.currentTimestamp(), appKey);
		String url = setUrl + encryptedSignature;
		//第一个参数是请求的类型支持Method.GET,Method.POST等，第二个参数时请求的url，第三个参数是请求成功的回调，第四个是请求失败的回调
		request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// The body is URL-decoded, then AES-decrypted with appKey, then
							// parsed. Any exception here, including one thrown inside handleJson,
							// is printed and dropped, so neither handler hears of it.
							JSONObject _result = JSON.parseObject(AesCipher.decrypt(RequestSigner.urlDecode(response), appKey));
							handleJson(_result);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// This method shows no dialog, but a dialog left in progressDialog by an earlier
				// dialog send is closed here.
				dismissProgress();
				String message = "";

				// Timeout is tested first, then server, then network; any other VolleyError, such
				// as a parse error, reaches handleText as an empty string.
				if (error instanceof TimeoutError) {
					message = context.getString(R.string.ysx_connection_timeout);
				} else if (isServerError(error)) {
					message = getErrorMessage(error);
				} else if (isNetworkError(error)) {
					message = context.getString(R.string.ysx_connection_fail);
				}
				handleText(message);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>(2);
				// Sends user_guid from the per-user preferences in the HTTPYSXINSTANCE header; the
				// two silent variants and sendPostRequest send no such header.
				headers.put("HTTPYSXINSTANCE", userPrefs.getString("user_guid", null));
				return headers;
			}
		};
		// Zero retries with a 1.0 multiplier means one attempt, which times out after
		// requestTimeoutMs.
		request.setRetryPolicy(new DefaultRetryPolicy(requestTimeoutMs, 0, 1.0F));
		requestQueue.add(request);
	}

	@SuppressWarnings("deprecation")
	public void sendGetRequestWithDialog(Map<String, String> requestParams, final String appKey, String setUrl, String dialogMessage) {
		String encryptedSignature = RequestSigner.buildEncryptedQuery(requestParams, RequestSigner.currentTimestamp(), appKey);
		String url = setUrl + encryptedSignature;

		request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Closed before decrypting, so the dialog goes away even if parsing fails.
						dismissProgress();
						try {
							JSONObject _result = JSON.parseObject(AesCipher.decrypt(RequestSigner.urlDecode(response), appKey));
							handleJson(_result);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgress();
				String message = "";

				if(error instanceof TimeoutError) {
					message = context.getString(R.string.ysx_connection_timeout);
				}else if(isServerError(error)) {
					message = getErrorMessage(error);
				}else if(isNetworkError(error)) {
					message = context.getString(R.string.ysx_connection_fail);
				}
				handleText(message);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>(2);
				headers.put("HTTPYSXINSTANCE", userPrefs.getString("user_guid", null));
				return headers;
			}
		};
		request.setRetryPolicy(new DefaultRetryPolicy(requestTimeoutMs, 0, 1.0F));
		requestQueue.add(request);		
		showProgress(context, dialogMessage, request);
	}

	/**
	 * Does nothing until a dialog has been shown; the reference is kept afterwards, so later calls
	 * dismiss the same dialog again.
	 */
	public void dismissProgress() {

		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Maps the HTTP status to a string resource. 404 and 422 get their own texts, while 500, any
	 * other code and a missing response all return the 500 text. A 500 reply also opens the
	 * logged-elsewhere dialog and still passes the 500 text on to handleText.
	 */
	public String getErrorMessage(Object error) {
		NetworkResponse response = ((VolleyError) error).networkResponse;
		int message = R.string.ysx_error_500;

		if (response != null) {

			switch (response.statusCode) {
			case 404:
				message = R.string.ysx_error_404;
				break;

			case 422:
				message = R.string.ysx_error_422;
				break;

			case 500:
				showLoggedElsewhereDialog();
				break;
			}
		}
		return context.getString(message);
	}

	/**
	 * Non-cancelable dialog whose only button closes it and opens LoginActivity with the extra
	 * login set to 1; nothing happens when the Activity is finishing.
	 */
	public void showLoggedElsewhereDialog() {

		// Shown only when this requester was built from an Activity context.
		if (context instanceof Activity && isActivityAlive((Activity) context)) {
			View dialogView = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_util, null);
			TextView messageView = (TextView) dialogView.findViewById(R.id.dialog_message);
			messageView.setText(R.string.ysx_ui_logged_already);
			AlertDialog.Builder builder = new AlertDialog.Builder(((Activity) context));
			builder.setCancelable(false);
			builder.setView(dialogView)
					.setPositiveButton(R.string.ysx_ui_login_again,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									Intent intent = new Intent(context, LoginActivity.class);
									intent.putExtra("login", 1);
									context.startActivity(intent);
								}
							}).create().show();
		}
	}

	/**
	 * Receives the decrypted JSON of a successful GET, or the plain JSON of a POST, on the main
	 * thread where Volley delivers responses.
	 */
	public abstract void handleJson(JSONObject _result);

	/**
	 * Receives the error text for a failed request, which may be empty.
	 */
	public abstract void handleText(String message);

	/**
	 * Like sendGetRequest, but it sends no user_guid header and its error path leaves any progress
	 * dialog open.
	 */
	public void sendGetRequestSilently(Map<String, String> requestParams, final String appKey, String setUrl) {
		String encryptedSignature = RequestSigner.buildEncryptedQuery(requestParams, RequestSigner.currentTimestamp(), appKey);
		String url = setUrl + encryptedSignature;

		request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject _result = JSON.parseObject(AesCipher.decrypt(RequestSigner.urlDecode(response), appKey));
							handleJson(_result);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				String message = "";

				if (error instanceof TimeoutError) {
					message = context.getString(R.string.ysx_connection_timeout);
				} else if (isServerError(error)) {
					message = getErrorMessage(error);
				} else if (isNetworkError(error)) {
					message = context.getString(R.string.ysx_connection_fail);
				}
				handleText(message);
			}
		});

		request.setRetryPolicy(new DefaultRetryPolicy(requestTimeoutMs, 0, 1.0F));
		requestQueue.add(request);
	}

	/**
	 * Shows a dialog like sendGetRequestWithDialog, but it sends no user_guid header.
	 */
	public void sendGetRequestSilentlyWithDialog(Map<String, String> requestParams, final String appKey, String setUrl, String dialogMessage) {
		String encryptedSignature = RequestSigner.buildEncryptedQuery(requestParams, RequestSigner.currentTimestamp(), appKey);
		String url = setUrl + encryptedSignature;
		request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissProgress();
						try {
							JSONObject _result = JSON.parseObject(AesCipher.decrypt(RequestSigner.urlDecode(response), appKey));
							handleJson(_result);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgress();
				String message = "";
				if(error instanceof TimeoutError) {
					message = context.getString(R.string.ysx_connection_timeout);
				}else if(isServerError(error)) {
					message = getErrorMessage(error);
				}else if(isNetworkError(error)) {
					message = context.getString(R.string.ysx_connection_fail);
				}
				handleText(message);
			}
		});
		request.setRetryPolicy(new DefaultRetryPolicy(requestTimeoutMs, 0, 1.0F));
		requestQueue.add(request);
		showProgress(context, dialogMessage, request);
	}

	/**
	 * POSTs to url with no body and no parameters; the reply is parsed as plain JSON, without
	 * decryption.
	 */
	public void sendPostRequest(String url) {

		request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject _result = JSON.parseObject(response);
							handleJson(_result);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgress();
				String message = "";

				if (error instanceof TimeoutError) {
					message = context.getString(R.string.ysx_connection_timeout);
				} else if (isServerError(error)) {
					message = getErrorMessage(error);
				} else if (isNetworkError(error)) {
					message = context.getString(R.string.ysx_connection_fail);
				}
				handleText(message);
			}
		});
		request.setRetryPolicy(new DefaultRetryPolicy(requestTimeoutMs, 0, 1.0F));
		requestQueue.add(request);
	}
}
