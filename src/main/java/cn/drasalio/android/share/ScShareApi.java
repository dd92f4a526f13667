package cn.drasalio.android.share;

import com.drasalio.client.exception.DrasalioException;
import com.drasalio.client.model.ShareInfo2;

import java.util.ArrayList;
import java.util.Map;

public interface ScShareApi {
	/**
     * 根据分享Id获取分享详细信息.
     *
     * @param sid 分享Id
     * @param secret 分享密码
     * @return 分享详细信息
     */
    public ShareInfo2 getShareInfo(String sid, String secret) throws DrasalioException;

    /**
     * 创建一个分享.
     *
     * @param fid 文件夹Id
     * @param files 文件id列表
     * @param description 分享说明
     * @param params 分享参数
     * @return 分享信息
     */
    public ShareInfo createShare(long fid, long[] files, String description,
    					Map<String, Object> params) throws DrasalioException;

    /**
     * 删除一个分享.
     *
     * @param sid 分享Id
     */
    public void deleteShare(String sid) throws DrasalioException;

    /**
     * 修改分享的认证方式等.
     *
     * @param sid 分享Id
     * @param params 分享参数
     */
    public void updateShare(String sid, Map<String, Object> params) throws DrasalioException;

    /**
     * 获取分享列表.
     *
     * @param uid 用户Id
     * @param lastSid 最后的分享Id
     * @param count 返回数量
     * @param flag 标签
     * @return 分享文件列表
     */
    public ArrayList<ShareInfo2> getShareList(long uid, long lastSid, int count,
    					int flag) throws DrasalioException;
}
