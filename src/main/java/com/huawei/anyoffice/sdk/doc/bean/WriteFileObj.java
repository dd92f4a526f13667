/*
 * Holds one file being written: its name, a private copy of its bytes, a recorded length and the
 * current write position.
 */
package com.huawei.anyoffice.sdk.doc.bean;

public class WriteFileObj
{
    private String fileName = null;
    
    private byte[] fileContent = null;
    
    private int fileLen = 0;
    
    private int writeIndex = 0;
    
    public byte[] getFileContent()
    {
        // Returns a copy, and throws NullPointerException while no content is set.
        return this.fileContent.clone();
    }
    
    public int getFileLen()
    {
        return this.fileLen;
    }
    
    public String getFileName()
    {
        return this.fileName;
    }
    
    public int getWriteIndex()
    {
        return this.writeIndex;
    }
    
    public void reset()
    {
        this.fileName = null;
        this.fileContent = null;
        this.writeIndex = 0;
        // fileLen is not cleared here, so set it again before the object is reused for another
        // file.
        return;
    }
    
    public void setFileContent(byte[] fileContent)
    {
        // Copies the input; a null argument throws NullPointerException.
        this.fileContent = fileContent.clone();
        return;
    }
    
    public void setFileLen(int fileLen)
    {
        this.fileLen = fileLen;
    }
    
    public void setFileName(String fileName)
    {
        this.fileName = fileName;
        return;
    }
    
    public void setWriteIndex(int writeIndex)
    {
        this.writeIndex = writeIndex;
        return;
    }
}
