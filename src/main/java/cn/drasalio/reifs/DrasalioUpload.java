package cn.drasalio.reifs;

import com.drasalio.client.exception.DrasalioException;
import com.drasalio.trans.DrasalioDef;

import java.io.IOException;
import java.io.InputStream;

/**
 * 分块上传接口，支持单次上传数据流或字节流，支持对文件或文件块的秒传判断 请求过程中出现非用户主动中断的异常均抛出SucunException， 请求处理结果包括正常成功、失败和用户主动中断以UploadResult返回
 *
 */
public interface DrasalioUpload {

    /**
     * 初始化上传环境
     *
     * @param data 请求上传文件及文件块的信息，信息来自云端
     * @param listener 数据监听接口
     */
    public boolean init(RequestUploadInfo data, DrasalioDef.TransDataListener listener);

    /**
     * 通过字节流进行上传
     */
    public DrasalioDef.DrasalioAPIResult upload(InputStream stream) throws DrasalioException, IOException;

    /**
     * 通过字节数组进行上传
     */
    public DrasalioDef.DrasalioAPIResult upload(byte[] data) throws DrasalioException;

    /**
     * 设置终止标志，终止发送数据
     */
    public void terminal();

    /**
     * 上传情况信息
     */
    public interface RequestUploadInfo {

        /**
         * 请求上传文件的token
         */
        public String getFileToken();

        /**
         * 请求上传文件uri
         */
        public String getUploadUri();

        /**
         * 请求上传文件长度
         */
        public int getFileSize();

        /**
         * 请求上传文件Meta信息
         */
        public String getFileMeta();

        /**
         * 请求上传文件的参数
         */
        public String getUploadParam();

        /**
         * 请求上传文件块数
         */
        public int getBlockCount();

        /**
         * 请求上传文件块是否存在
         */
        public boolean getBlockIsExsit(int index);

        /**
         * 请求上传文件块Meta信息
         */
        public String getBlockMeta(int index);

        /*
         * 所属文件GID
         */
        public long getFileGid();

        /*
         * 所属文件fid
         */
        public long getFileFid();

        /**
         * 设置上传文件大小
         *
         * @param nSize 指定文件大小
         */
        public void setFileSize(int nSize);

        /**
         *
         * @param strUri 设置文件上传uri
         */
        public void setUploadUri(String strUri);
    }

    /**
     * 上传结果
     */
    public interface UploadResult {

        /**
         * 上传结果
         */
        public DrasalioDef.DrasalioAPIResult getResult();

        /**
         * 获取文件状态信息
         */
        public String getFileMeta();

        /**
         * 获取文件块数
         */
        public int getBlockCount();

        /**
         * 获取指定上传块提交信息
         *
         * @param index 序号，从0开始
         */
        public String getBlockCommitMeta(int index);
    }
}
