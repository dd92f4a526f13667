package cn.drasalio.reifs.impl;

import cn.drasalio.reifs.DrasalioUpload;

import com.drasalio.trans.DrasalioDef;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the file meta and the commit meta of each block of one upload.
 */
class _UploadResult implements DrasalioUpload.UploadResult {
    private DrasalioDef.DrasalioAPIResult m_result = null;
    private String m_fileMeta = null;
    private List<String> m_commitMetas = new ArrayList<String>();

    public void setResult(DrasalioDef.DrasalioAPIResult result) {
        m_result = result;
    }

    public void setFileMeta(String fileMeta) {
        m_fileMeta = fileMeta;
    }

    public void addCommitMeta(String commitMeta) {
        m_commitMetas.add(commitMeta);
    }

    @Override
    public DrasalioDef.DrasalioAPIResult getResult() {
        return m_result;
    }

    @Override
    public String getFileMeta() {
        return m_fileMeta;
    }

    @Override
    public int getBlockCount() {
        return m_commitMetas.size();
    }

    @Override
    public String getBlockCommitMeta(int index) {
        return m_commitMetas.get(index);
    }
}
