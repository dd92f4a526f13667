/*
 * Contracts for a download: a control that reports progress, reads bytes into a buffer and records
 * how the transfer ended, plus an indexed set of sources, each described by location, length and
 * kind.
 */
package com.drasalio.trans;

import java.io.IOException;

public interface DrasalioDownload {
    public interface DownloadTransControl
    {
        public enum EndState { Completed, Interrupt, Transing, DataCorrupted }
        public int getProgress();
        public int readInto(byte[] buffer, int numBytes) throws IOException;
        public void setEndState(EndState endState);
    }
    
    
    public interface TransSet
    {
        public long getTotalSize();
        
        public TransSource getItem(int index);
        
        public int getCount();
    }
    
    public interface TransSource
    {
        public String getLocation();
        
        public long getLength();
        
        public int getKind();
    }
}
