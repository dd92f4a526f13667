package com.drasalio.client.model;

/**
 * Remaining is stored on its own and is not computed from total and used.
 */
public class QuotaInfo {
    public long total;
    public long used;
    public long remaining;
}
