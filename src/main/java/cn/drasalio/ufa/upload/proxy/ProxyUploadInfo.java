/*
 * Holds what an upload request returned: the key names read from the server reply, the upload id,
 * the node list, the existed flag, the optional rate limit, the raw response and the locally
 * parsed file.
 */
package cn.drasalio.ufa.upload.proxy;

import cn.drasalio.ufa.upload.model.RequestFile;

import com.alibaba.fastjson.JSONArray;
import com.drasalio.client.ApiResponse;

public class ProxyUploadInfo {
    public static final String FILEUPLOADID = "fileUploadId";
    public static final String EXISTED = "existed";
    public static final String NODES = "nodes";
    public static final String SPEED_LIMIT = "uploadRateLimit";
    public boolean exited;
    public String fileUploadId;
    public JSONArray unodes;
    public ApiResponse result;
    public RequestFile fileInfo;
    public String speedLimit;
}
