/*
 * Carries the server response to a proxy download request and, when its status was OK, the URL to
 * fetch from.
 */
package cn.drasalio.ufa.download.proxy;

import com.drasalio.client.ApiResponse;

public class ProxyDownloadInfo {
    public static final String AUTH="auth";
    public static final String DOWNLOAD_URL="downloadUrl";
    public String auth;
    public String downloadUrl;
    public ApiResponse result;
}
