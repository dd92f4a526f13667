/*
 * Holds a center's address, auth value and bucket, plus an object key that both constructors leave
 * null and that is only set through its public field.
 */
package cn.drasalio.ufa.upload.model;

public class CenterInfo {
    public String centerAddr;
    public String centerAuth;
    public String centerBucket;
    public String objKey;

    public CenterInfo() {
    }

    public CenterInfo(String centerAddr, String centerAuth, String centerBucket) {
        this.centerAddr = centerAddr;
        this.centerAuth = centerAuth;
        this.centerBucket = centerBucket;

    }
}
