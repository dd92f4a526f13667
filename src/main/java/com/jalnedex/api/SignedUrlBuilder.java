package com.jalnedex.api;

import com.jalnedex.security.AesCipher;

/**
 * Encrypts a query and prefixes it with the cloud token URL.
 */
public class SignedUrlBuilder {

    public String buildSignedUrl(String query) {
        String signQuery = null;
        try {
            signQuery = ApiUrls.cloudToken + AesCipher.encrypt(query, ApiUrls.APP_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null if encryption throws.
        return signQuery;
    }
}
