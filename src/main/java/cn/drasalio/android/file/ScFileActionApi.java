package cn.drasalio.android.file;

import com.drasalio.client.exception.DrasalioException;
import com.drasalio.client.model.FullTextSearchInfo;

import java.util.ArrayList;

 /**
  * File operations within a repository. Every id-based call takes the repoId together with the
  * fileId, because a fileId is only looked up inside that repo.
  */
 public interface ScFileActionApi {

    /**
     * 获得文件所在文件夹的文件列表
     *
     * @param fileId
     */
   ArrayList<FileInfo> getAllFilesList(long repoId, long fileId, int sort_by,
                                              int order) throws DrasalioException;

    /**
     * 获取文件详情
     *
     * @param fileId 请求ID
     * @return FileInfo 文件详情
     * @throws DrasalioException
     */
    FileInfo getFileInfoByFid(long repoId, long fileId)
            throws DrasalioException;

    /**
     * Same as getFileInfoByFid, but the file is found by its path within the repo instead of by
     * id.
     */
    FileInfo getFileInfoByPath(long repoId, String path)
            throws DrasalioException;

    /**
     * 获得文件的path
     *
     * @param fileId
     */
    String getFilePath(long repoId, long fileId) throws DrasalioException;

    /**
     * 删除文件
     *
     * @param fileId 删除文件的id
     * @throws DrasalioException
     */
    void delete(long repoId, long[] fileId, boolean is_real) throws DrasalioException;

    /**
     * 移动文件 可跨库操作
     *
     * @param srcRepoId     0x个人库或0x团队id
     * @param srcFileId     文件id
     * @param dstRepoId     同上
     * @param dstDirId      目标目录id  
     * @param name
     * @param deleteIfExist 是否覆盖同名文件
     * @throws DrasalioException
     */
    FileInfo move(long srcRepoId, long srcFileId, long dstRepoId,
                              long dstDirId, String name, boolean deleteIfExist) throws DrasalioException;

    /**
     * 复制文件 可跨库操作
     *
     * @param srcRepoId     0x个人库或0x团队id
     * @param srcId         文件id
     * @param dstRepoId     同上
     * @param dstDirId      目标目录id
     * @param name
     * @param deleteIfExist 是否覆盖同名文件
     * @throws DrasalioException
     */
    FileInfo copy(long srcRepoId, long srcId, long dstRepoId,
                              long dstDirId, String name, boolean deleteIfExist) throws DrasalioException;

    /**
     * 重命名文件
     *
     * @param fileId  文件id
     * @param newName 重命名的名称
     * @throws DrasalioException
     */
    FileInfo rename(long repoId, long fileId, String newName) throws DrasalioException;

    /**
     * 创建目录
     *
     * @param dirId   可以是相对路径 /A 在A下面创建一个test目录 或者绝对id地址
     * @param newName 新目录名称
     * @throws DrasalioException
     */
    FileInfo createDir(long repoId, long dirId, String newName)
            throws DrasalioException;

    /**
     * 创建一个文件
     *
     * @param dirId         可以是相对路径 /A 在A下面创建一个test目录 或者绝对id地址
     * @param newName       文件名
     * @param deleteIfExist 是否覆盖同名文件
     * @throws DrasalioException
     */
    FileInfo createFile(long repoId, long dirId, String newName, boolean deleteIfExist) throws DrasalioException;

    /**
     * 根据文件的后缀筛选文件 这里包含图片 文档 Apk 危险文件
     *
     * @param type 文件类型 可以指定不同的任意常量组合(用逗号隔开) 图片：0x10，文档: 0x20 ，APK：0x40， 压缩包：0x80， 危险文件：0x100
     * @throws DrasalioException
     */

    ArrayList<FileInfo> filter(String type, int sort_by, int order, String last_fid) throws DrasalioException;

    /**
     * 全文查询，以关键字为过滤条件
     *
     * @param key         关键字
     * @param repoId      0x个人库或0x团队id
     * @param rootDirId   根目录id：可以是相对路径 /A 在A下面查询或者绝对id地址
     * @param page        分页页数
     * @param page_size   每页多少条
     * @param is_recurive 是否需要递归查询
     * @param type        文件类型 可以指定不同的任意常量组合(用逗号隔开) 常量如下 image：图片：0x10，doc: 文档: 0x20 ，apk：APK：0x40，zip： 压缩包：0x80，dangerous 危险文件：0x100
     * @param sort_by     排序字段 （三种）0x1文件名 0x2文件大小 0x3修改时间
     * @param order       排序方式
     * @param Exattr
     * @throws DrasalioException
     */
   ArrayList<FullTextSearchInfo> fullTextSearch(String key, String rootDirId, int page, int page_size,
                                                       long repoId, boolean is_recurive,
                                                       String type, String sort_by, String order, String Exattr) throws DrasalioException;

    /**
     * 设置文件的扩展属性
     *
     * @param fileId  文件id
     * @param msg
     * @throws DrasalioException
     */
    FileInfo setFileExattr(long repoId, long fileId, String msg) throws DrasalioException;

    /**
     * 根据名称关键字 进行过滤
     *
     * @param key         关键字
     * @param dirId       目录 id  可以是相对路径
     * @param page        分页页数
     * @param page_size   每页多少条
     * @param repoId      0x个人库或团队id
     * @param order       0x 0是升序 1是降序
     * @param sort_by     0x 0是按照文件名   1按照文件大小  2修改时间
     * @param type        类型  :多种类型可以按照 | 的方式 比如0 (全部) 1 图片 2 压缩包  3文件夹 4 全部文件（不包括文件夹）
     * @param is_recurive 是否递归
     */

    ArrayList<FileInfo> search(
            String key, String dirId, int page, int page_size,
            long repoId, boolean is_recurive, String type,
            String sort_by, String order) throws DrasalioException;

    /**
     * Same parameters as the search above, plus isnewest. Keep the shared parameters in the same
     * order so the two overloads stay interchangeable.
     */
    ArrayList<FileInfo> search(
            String key, String dirId, int page, int page_size,
            long repoId, boolean is_recurive, String type,
            String sort_by, String order, boolean isnewest) throws DrasalioException;
    
    

    /**
     * Signature matches the isnewest search overload, so callers can switch between the two
     * without reordering arguments.
     */
    ArrayList<FileInfo> searchPhoto(
            String key, String dirId, int page, int page_size,
            long repoId, boolean is_recurive, String type,
            String sort_by, String order, boolean isnewest) throws DrasalioException;
    

    /**
     * Returns the ancestor directories of fileId within repoId as a list.
     */
    ArrayList<FileInfo> getAncestor(long repoId, long fileId) throws DrasalioException;

}
