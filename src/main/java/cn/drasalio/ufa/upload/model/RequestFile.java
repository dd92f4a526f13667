/*
 * Describes a file for an upload request: its name, size and parent, the post parameter and SHA-1
 * string, its list of parts, and further public fields that are assigned directly.
 */
package cn.drasalio.ufa.upload.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestFile {
    public String filename;
    public long filesize;
    public long filegid;
    public long fileparent;
    public String postParam;
    public String postSha1;
    public List<RequestPart> partList;
    public List<String> cis;
    public long c_mtime;
    public String x_key;
    public String sign;
    public String x_etag;
    public long x_size;
    public String filePath;

    /**
     * cis always starts as an empty list, but the no-argument constructor leaves partList null.
     */
    public RequestFile() {
        cis = new ArrayList<>();
    }

    public RequestFile(long parent, File file, String param, String sha, List<RequestPart> list) {
        filename = file.getName();
        // Name and length are read once, at construction; File.length() returns 0 for a file that
        // does not exist, so a missing file looks empty.
        filesize = file.length();
        fileparent = parent;
        postParam = param;
        postSha1 = sha;
        partList = list;
        cis = new ArrayList<>();
    }


}
