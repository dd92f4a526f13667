/*
 * User profile fields, with a toString that puts each field on its own line for logging.
 */
package com.drasalio.client.model;

public class UserInfo2 {
    public long uid;
    public String email;
    public String name;
    public String nickName;
    public long quotaLimit;
    public long quotaUsed;

    @Override
    public String toString() {
        StringBuffer msg = new StringBuffer();
        // The output starts with a newline, so uid 42 produces an empty first line followed by "
        // uid=42".
        msg.append("\n uid=").append(uid);
        msg.append("\n email=").append(email);
        msg.append("\n name=").append(name);
        msg.append("\n nick_name=").append(nickName);
        msg.append("\n quota_limit=").append(quotaLimit);
        msg.append("\n quota_used=").append(quotaUsed);

        return msg.toString();
    }

}
