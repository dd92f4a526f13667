/*
 * Carries either a text message or a FileInfo, never both: each constructor sets one final field
 * and leaves the other null, with an optional mutable extra string alongside.
 */
package cn.drasalio.android.common;

import cn.drasalio.android.file.FileInfo;

public class MessageEvent {
    public final String message;
    public final FileInfo fileInfo;
    private String extra;

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public MessageEvent(String message) {
        this.message = message;
        fileInfo = null;
    }

    public MessageEvent(FileInfo fileInfo) {
        message = null;
        this.fileInfo = fileInfo;
    }
}
