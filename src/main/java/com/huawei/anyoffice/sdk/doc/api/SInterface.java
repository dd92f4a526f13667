package com.huawei.anyoffice.sdk.doc.api;

/**
 * Implemented by the doc module's proxies: asInterface gives the object that serves the API.
 */
public interface SInterface<T>
{
    T asInterface();
}
