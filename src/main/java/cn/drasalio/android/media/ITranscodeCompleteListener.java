package cn.drasalio.android.media;

/**
 * Told when the server has a video transcoded (getUrl polls until then).
 */
public interface ITranscodeCompleteListener {
    /**
     * @param errCode 1 when obj is the url of the transcoded video, 0 when obj is the error
     */
    void onTranscodeCompleted(int errCode, String obj);

    /**
     * Polling stops when this is true.
     */
    boolean isCanceled();

    void cancel();
}
