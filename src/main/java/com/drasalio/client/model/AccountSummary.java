/*
 * Plain account data: user id, email, names, and quota used against its limit.
 */
package com.drasalio.client.model;

public class AccountSummary {
    public long uid;
    public String email;
    public String name;
    public long quotaUsed;
    public long quotaLimit;
    public String nickName;
}
