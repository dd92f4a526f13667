/*
 * Plain holder for a document path, a package name and two display names, set and read through
 * setters and getters with no checks; every field is null until its setter is called.
 */
package com.huawei.anyoffice.sdk.sandbox;

public class DocPathInfo
{
    // displayNameCn /displayNameEn /docPath /packageName
    private String displayNameCn;
    
    private String displayNameEn;
    
    private String docPath;
    
    private String packageName;
    
    public String getDisplayNameCn()
    {
        return displayNameCn;
    }
    
    public String getDisplayNameEn()
    {
        return displayNameEn;
    }
    
    public String getDocPath()
    {
        return docPath;
    }
    
    public String getPackageName()
    {
        return packageName;
    }
    
    public void setDisplayNameCn(String displayNameCn)
    {
        this.displayNameCn = displayNameCn;
    }
    
    public void setDisplayNameEn(String displayNameEn)
    {
        this.displayNameEn = displayNameEn;
    }
    
    public void setDocPath(String docPath)
    {
        this.docPath = docPath;
    }
    
    public void setPackageName(String packageName)
    {
        this.packageName = packageName;
    }
}
