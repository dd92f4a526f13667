package cn.drasalio.reifs.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drasalio.client.FileInfoParser;
import com.drasalio.client.exception.DrasalioException;
import com.drasalio.trans.DrasalioDef;

/**
 * Holds the parsed reply to one chunk upload.
 */
class _UploadChunkInfo {
    private String m_stateStr = null;
    private String m_uploadID = null;
    private String m_commitMeta = null;

    public String getCommitMeta(){
        return m_commitMeta;
    }
    public String getUploadID(){
        return m_uploadID;
    }

    public DrasalioDef.DrasalioAPIResult parseInfo(String jsonString) throws DrasalioException {
        DrasalioDef.DrasalioAPIResult result = DrasalioDef.DrasalioAPIResult.OK;
        try {
            JSONObject json = JSON.parseObject(jsonString);
            m_stateStr = json.getString("stat");
            // On "ok", the commit meta is the number of BLOCK_SIZE blocks the server now holds,
            // rounded up. For example, with size = 1.5 blocks, it is "2". Any other stat leaves
            // the meta null and is reported as an error.
            if("ok".equals(m_stateStr)){
                double fileSize = (double)FileInfoParser.parseFileInfo(json
                        .getJSONObject("fileInfo")).size;
                double blockCount = (fileSize / DrasalioDef.BLOCK_SIZE);
                double c = Math.ceil(blockCount);
                m_commitMeta = (int) c + "";
            } else {
                throw new IllegalStateException("stat: " + m_stateStr);
            }
        } catch (Exception ex) {
            // Any parse failure or non-ok stat, including a missing fileInfo, becomes error code 13
            // with the raw reply attached.
            throw new DrasalioException(DrasalioException.OTHER_ERROR_CODE,
                    "parse json error,  maybe response msg is wrong. response msg :"
                            + jsonString, ex);
        }
        return result;
    }

    public void reset(){
        m_stateStr  = null;
        m_uploadID  = null;
        m_commitMeta= null;
    }
}
