/*
 * Describes one upload part and turns a list of parts into the maps sent in a request.
 */
package cn.drasalio.ufa.upload.model;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class RequestPart {
    public Long offset;
    public Integer partSize;
    public Integer partNumber;
    public String partSha1;

    public RequestPart() {
    }

    /**
     * Only partNumber and partSize are compared, null-safely, so two parts that differ only in
     * offset or partSha1 are equal.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof RequestPart) {
            RequestPart r = (RequestPart) obj;
            if (Objects.equals(r.partNumber, this.partNumber) && Objects.equals(r.partSize, this.partSize)) result = true;
        }
        return result;
    }

    public static List<Map<String, Object>> getPost(List<RequestPart> partList) {
        List<Map<String, Object>> list = new LinkedList<>();
        // An empty list yields a single part numbered 1 with size 0, and toMap then gives it the
        // fixed empty-data hash.
        if (partList.isEmpty()) {
            RequestPart part = new RequestPart();
            part.partNumber = 1;
            part.partSize = 0;
            list.add(part.toMap());
        } else {
            for (RequestPart part : partList) list.add(part.toMap());
        }
        return list;
    }

    /**
     * Only partSize and partSha1 go into the map; partNumber and offset are left out of it.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("partSize", this.partSize);
        // an empty part always carries the SHA-1 of no data
        map.put("partSha1", this.partSize == 0 ? "2jmj7l5rSw0yVb_vlWAYkK_YBwk" : this.partSha1);
        return map;
    }
}
