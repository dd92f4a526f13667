package cn.drasalio.reifs.impl;

import cn.drasalio.reifs.DrasalioUpload;

import com.drasalio.trans.DrasalioDef;

/**
 * Counts the bytes of one upload and reports them to the listener.
 */
class _UploadProgress {
    private DrasalioUpload.RequestUploadInfo m_requestInfo = null;
    private DrasalioDef.TransDataListener m_listener = null;
    private long m_transBytes = 0;

    public void init(DrasalioUpload.RequestUploadInfo requestInfo, DrasalioDef.TransDataListener listener) {
        m_requestInfo = requestInfo;
        m_listener = listener;
        m_transBytes = 0;
    }

    /**
     * Adds n bytes to the running total.
     * @return false when the listener asks to cancel
     */
    public boolean TransBytes(int n) {
        m_transBytes += n;
        if (null == m_listener) {
            return true;
        }
        return m_listener.onTransData(m_transBytes, m_requestInfo.getFileSize());
    }
}
