/*
 * Holds an API reply's status and JSON body; a status that signals a missing, expired or
 * mismatched login token makes setStatus throw an authorization-expired exception, so that status
 * is never stored.
 */
package com.drasalio.client;

import com.alibaba.fastjson.JSONObject;
import com.drasalio.client.exception.DrasalioException;

public class ApiResponse {
    private String status;
    public JSONObject body;

    private void throwIfTokenError(String status) throws DrasalioException {
        // Matching ignores case, so lowercase token codes also throw.
        if ("ERR_TOKEN_NOT_FOUND".equalsIgnoreCase(status)
                || "ERR_TOKEN_EXPIRED".equalsIgnoreCase(status)
                || "ERR_USER_NOT_LOGIN".equalsIgnoreCase(status)
                || "ERR_TOKEN_UID_NOT_FOUND".equalsIgnoreCase(status)
                || "ERR_TOKEN_UID_MISMATCHING".equalsIgnoreCase(status)) {
            throw new DrasalioException(DrasalioException.AUTHORIZATION_EXPIRED_CODE, status);
        }
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) throws DrasalioException {
        throwIfTokenError(status);
        this.status = status;
    }

    public boolean isOk() {
        // Case-insensitive; throws NullPointerException if no status was ever set.
        return status.equalsIgnoreCase("OK");
    }
}
