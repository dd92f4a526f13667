/*
 * Bundles what an upload uses: the file's request description, its center info and its node info.
 * The two-argument constructor leaves the node info null.
 */
package cn.drasalio.ufa.upload;

import cn.drasalio.ufa.upload.model.CenterInfo;
import cn.drasalio.ufa.upload.model.NodeInfo;
import cn.drasalio.ufa.upload.model.RequestFile;

public class UploadFilePack {
    public RequestFile mFileInfo = null;
    public CenterInfo mCenterInfo = null;
    public NodeInfo mNodeInfo = null;

    public UploadFilePack() {
    }

    public UploadFilePack(RequestFile file, CenterInfo center) {
        mFileInfo = file;
        mCenterInfo = center;
    }
}
