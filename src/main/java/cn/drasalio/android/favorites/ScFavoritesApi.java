package cn.drasalio.android.favorites;

import cn.drasalio.android.file.FileInfo;

import com.alibaba.fastjson.JSONArray;
import com.drasalio.client.exception.DrasalioException;

import java.util.ArrayList;

/**
 * Server-side favorites and tag operations. Most methods report failure by returning false or by
 * throwing DrasalioException.
 */
public interface ScFavoritesApi {

    /**
     * Shared constant, so every caller uses the same favorites tag name.
     */
    String FavoritesTagName = "favorites";

    /**
     * 把文件收藏
     *
     * @param fileId   (必须)   文件id
     * @return Boolean true or false
     */
    boolean addToFavorites(long fileId) throws DrasalioException;

    /**
     * 文件从收藏中删除
     *
     * @param fileId   (必须)
     * @return Boolean true or false
     */
    boolean cancelFromFavorites(long fileId) throws DrasalioException;

    /**
     * 查询是否已收藏
     *
     * @param fids 批量获取
     */
    JSONArray hasCollect(final long[] fids) throws DrasalioException;

    /**
     * 显示所有收藏文件
     */
    ArrayList<FileInfo> listFromFavorites() throws DrasalioException;

    /**
     * 删除标签
     */
    boolean removeFromTagFavorites(long tagFavoriteId) throws DrasalioException;

    /**
     * 查看全部标签相同文件
     */
    ArrayList<FileInfo> getTagFavoritesFiles() throws DrasalioException;

    /**
     * This is the only method here that declares no DrasalioException, so implementations cannot
     * throw that checked exception from it.
     */
    boolean addToTagFavorites(long[] tagFavoriteIds);

    /**
     * 检查文件是否是属于收藏文件
     */
    boolean isFileInTagFavorites(long fileId) throws DrasalioException;
    
    /**
     * 
     * 用户添加标签
     * 
     */
    boolean addFileTag(long fileId,String tag) throws DrasalioException;
    
    /**
     * 获取某个文件的tag
     * 
     */
    ArrayList<FileTag> getFileTag(long fileId) throws DrasalioException;
    
    /**
     * 用户自定义标签
     * 
     * 
     */
    ArrayList<FileTag> getUserTag() throws DrasalioException;
    
    /**
     * 根据tid给文件批量打标签
     * 
     * @param fid 
     * @param tid
     */
    boolean setFileTagByTid(long[] fid,long[] tid) throws DrasalioException;
    
    /**
     * 根据tid删除文件批量tag
     * 
     * @param tid
     * @param fid
     */
    boolean removeFileTagByTid(long tid,long[] fid) throws DrasalioException;
    
    /**
     * 根据标签返回文件
     * 
     * @param tid
     */
    ArrayList<FileInfo> getFilesByTid(long tid) throws DrasalioException;
    
    /**
     * 删除用户标签 
     * 
     * @param tags
     */
    boolean deleteUserTag(long[] tags) throws DrasalioException;
    
    /**
     * 重命名用户标签
     * @param tids
     * @param newTag
     */
    boolean renameUserTag(long tids,String newTag) throws DrasalioException;
    
}
