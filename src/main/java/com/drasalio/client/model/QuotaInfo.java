package com.drasalio.client.model;

/**
 * Remaining is stored on its own and is not computed from total and used.
 */
public class QuotaInfo {
    /**
     * fsid of the user space or gid of the group the quota belongs to.
     */
    public long id;
    public long total;
    public long used;
    public long remaining;
}
