/*
 * Turns the server's create-file reply into a resume plan for the uploader. The local file length
 * sets the block count, and the size the server already stores marks how many leading blocks are
 * present. For example, a file of 2.5 BLOCK_SIZE with a server size of 1.2 BLOCK_SIZE gives 3
 * blocks: block 0 is present and skipped, and blocks 1 and 2 are sent. The query param carries
 * token, gid and fid for every chunk request.
 */
package cn.drasalio.reifs.master;

import cn.drasalio.android.file.FileInfo;
import cn.drasalio.reifs.DrasalioUpload;

import com.alibaba.fastjson.JSONObject;
import com.drasalio.client.FileInfoParser;
import com.drasalio.trans.DrasalioDef;

import java.io.File;

public class RequestUploadParse implements DrasalioUpload.RequestUploadInfo {
    private long m_filegid;
    private long m_filefid;
    private String m_filetoken;
    private int m_dataSize;
    private String m_filemeta;
    /**
     * One entry per block. Only present blocks get a meta, their index as text; the rest stay
     * null, and the uploader takes their metas from chunk replies.
     */
    private String[] m_blockMeta;
    private boolean[] m_blockIsExist;
    private String  m_uploadParam;
    private String  m_uploaduri;

    public RequestUploadParse(){
        m_blockMeta = null;
        m_blockIsExist = null;
        m_dataSize = 0;
    }

    @Override
    public int getBlockCount() {
        // 0 before parsing, so an unparsed plan makes the uploader send nothing.
        if(null == m_blockMeta){
            return 0;
        }
        return m_blockMeta.length;
    }

    @Override
    public boolean getBlockIsExsit(int blockIndex) {
        // Any index outside the parsed blocks reads as not present.
        if(null == m_blockMeta || 0 > blockIndex || blockIndex >= m_blockMeta.length ){
            return false;
        }
        return m_blockIsExist[blockIndex];
    }

    @Override
    public String getBlockMeta(int blockIndex) {
        if(null == m_blockMeta || 0 > blockIndex || blockIndex >= m_blockMeta.length ){
            return null;
        }
        return m_blockMeta[blockIndex];
    }

    @Override
    public long getFileFid() {
        return m_filefid;
    }

    @Override
    public long getFileGid() {
        return m_filegid;
    }

    @Override
    public String getFileMeta() {
        return m_filemeta;
    }

    @Override
    public int getFileSize() {
        return m_dataSize;
    }

    @Override
    public String getFileToken() {
        return m_filetoken;
    }

    @Override
    public void setFileSize(int size) {
        m_dataSize = size;
    }

    @Override
    public String getUploadParam() {
        return m_uploadParam;
    }

    @Override
    public void setUploadUri(String uri) {
        m_uploaduri = uri;
    }

    @Override
    public String getUploadUri() {
        return m_uploaduri;
    }

    /**
     * 解析上传请求返回的json
     * @param jsonObj json object 为json格式封装类
     * @return 解析成功返回true，否则返回false
     */
    public boolean parseRequestUploadInfo(JSONObject jsonObj, File file, String token, long gid){
        FileInfo fi = FileInfoParser.parseFileInfo(jsonObj);
        // The caller's gid overrides the parsed one, and it is the value used by the upload param
        // and getFileGid.
        fi.gid = gid;
        //文件实际大小
        long fileSize = file.length();
        //服务端记录的文件大小
        long dataSize = fi.size;
        //根据确定的块大小计算块个数
        double blockCount = fileSize;
        int blocksize = DrasalioDef.BLOCK_SIZE;
        // Rounded up, so a partial last block still counts; for example 2.5 blocks become 3.
        blockCount = Math.ceil(blockCount / (double)blocksize);
        int blockCnt = (int)blockCount;

        //按固定块大小计算文件metalist信息
        m_filemeta = "" + blockCnt;

        //初始化每个块为没上传状态
        m_blockMeta = new String[blockCnt];
        m_blockIsExist = new boolean[blockCnt];
        // The same variable is reused to hold the server's stored size, now in whole blocks.
        blockCount = (double)fi.size;
        blockCount = Math.floor( blockCount / (double)blocksize);
        // Blocks the server already holds in full, rounded down, so a partly stored last block is sent
        // again. If the server size exceeds the local file, its data is not this file's and every
        // block is sent.
        int exsitCnt = dataSize > fileSize ? 0 : (int)blockCount;

        //根据已上传字节数计算已经存在的块
        int i = 0;
        // Marks only leading blocks, and does nothing when exsitCnt is 0.
        for( i = 0; i< exsitCnt; i++){
            m_blockIsExist[i] = true;
            m_blockMeta[i] = "" + i;
        }

        this.setFileSize((int) fileSize);
        m_filegid = fi.gid;
        m_filefid = fi.fid;
        m_filetoken = token;

        // Uses the parsed fid and the caller's gid and token.
        m_uploadParam = this.setUploadParam(fi.gid, fi.fid, token);
        return true;
    }

    /**
     * Builds the query string rather than storing it; it starts with '?', so the uploader can
     * append '&pos=' directly.
     */
    public String setUploadParam(long gid, long fid, String token) {
        StringBuilder uriBuilder = new StringBuilder();
        uriBuilder.append("?token=").append(token)
                .append("&gid=").append(gid)
                .append("&fid=").append(fid);
        return uriBuilder.toString();
    }

}
