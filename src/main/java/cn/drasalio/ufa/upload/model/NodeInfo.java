/*
 * Holds a file upload id, a node address and the puIds as a fastjson JSONArray, all public fields
 * that are set directly or through the constructor.
 */
package cn.drasalio.ufa.upload.model;

import com.alibaba.fastjson.JSONArray;

public class NodeInfo {
    public String fileUploadId;
    public String nodeAddr;
    public JSONArray puIds;

    public NodeInfo() {
    }

    public NodeInfo(String fileUploadId, String nodeAddr, JSONArray puIds) {
        this.fileUploadId = fileUploadId;
        this.nodeAddr = nodeAddr;
        this.puIds = puIds;
    }
}
