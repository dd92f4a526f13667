package com.drasalio.trans;

import android.os.Bundle;

/**
 * Sizes, retry limit, result codes and the progress listener shared by the reifs and ufa
 * transfers.
 */
public class DrasalioDef {

    /**
     * reifs upload: the file is split into blocks of this size; blocks the server already holds
     * are skipped on resume.
     */
    public static final int BLOCK_SIZE = 4 * 1024 * 1024;

    /**
     * reifs upload: each block is sent as chunks of this size, one request a chunk.
     */
    public static final int CHUNK_SIZE = 512 * 1024;

    /**
     * ufa upload: the file is split into parts of this size, each with its own sha1.
     */
    public static final int PART_SIZE = 4 * 1024 * 1024;

    /**
     * Copy buffer for streams.
     */
    public static final int BUFFER_SIZE = 4096;

    /**
     * Attempts of one request while the result is NetTimeout.
     */
    public static final int HTTP_RETRY_TIMES_MAX = 3;

    /**
     * Outcome of an upload or download.
     */
    public enum DrasalioAPIResult {
        OK, Error, Cancel, Exception, NetTimeout, SpaceOver, FileNotFound, FileAlreadyExsit,
        WriteNotPermited, FileBeenlocked, DataCorrupted, NeedRequest
    }

    /**
     * Progress of a transfer.
     */
    public interface TransDataListener {
        /**
         * @param cur bytes transferred so far
         * @param total bytes of the whole transfer
         * @return false to cancel the transfer
         */
        public boolean onTransData(long cur, long total);

        /**
         * Hands data of the transfer (e.g. the resume state of an ufa upload) to the caller.
         */
        public void onPassData(Bundle bundle);
    }
}
