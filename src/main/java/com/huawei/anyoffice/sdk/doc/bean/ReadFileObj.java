/*
 * Holds one file being read: its name, a private copy of its bytes and the current read position.
 */
package com.huawei.anyoffice.sdk.doc.bean;

public class ReadFileObj
{
    private String fileName = null;
    
    private byte[] fileContent = null;
    
    private int readIndex = 0;
    
    public byte[] getFileContent()
    {
        // Returns a fresh copy each time, and throws NullPointerException before any content is
        // set or after reset.
        return fileContent.clone();
    }
    
    public String getFileName()
    {
        return this.fileName;
    }
    
    public int getReadIndex()
    {
        return this.readIndex;
    }
    
    public void reset()
    {
        this.fileName = null;
        this.fileContent = null;
        this.readIndex = 0;
        return;
    }
    
    public void setFileContent(byte[] fileContent)
    {
        // Stores a copy, so later changes to the caller's array do not reach this object; a null
        // argument throws.
        this.fileContent = fileContent.clone();
        return;
    }
    
    public void setFileName(String fileName)
    {
        this.fileName = fileName;
        return;
    }
    
    public void setReadIndex(int readIndex)
    {
        this.readIndex = readIndex;
        return;
    }
}
