/*
 * Holds a file tag (id, name and usage count) that can be sent between processes as a Parcelable,
 * built from a fastjson JSONObject and written back to a JSON string. The fields are written to
 * the Parcel in the order tid, name, used_cnt, and the private Parcel constructor must read them
 * in that same order. Equality uses tid and name only, so two tags whose usage counts differ still
 * compare equal.
 */
package cn.drasalio.android.favorites;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;

public class FileTag implements Parcelable {
    private long tid;
    private String name;
    private long used_cnt;

    public FileTag(long tid, String name, long used_cnt) {
        this.tid = tid;
        this.name = name;
        this.used_cnt = used_cnt;
    }

    /**
     * Must read in the same order as writeToParcel. Changing one without the other would shift the
     * fields.
     */
    private FileTag(Parcel parcel) {
        this.tid = parcel.readLong();
        this.name = parcel.readString();
        this.used_cnt = parcel.readLong();
    }

    /**
     * tid and name are required. A null object throws NullPointerException and a missing key
     * throws IllegalArgumentException. A missing used_cnt defaults to 0.
     */
    public FileTag(JSONObject json) {
        if (json == null) {
            throw new NullPointerException("json is null");
        }
        if (!json.containsKey("tid") || !json.containsKey("name")) {
            throw new IllegalArgumentException("json must  containsKey tid and name");
        }
        this.tid = json.getLong("tid");
        this.name = json.getString("name");
        if (json.containsKey("used_cnt")) {
            this.used_cnt = json.getLong("used_cnt");
        }else {
            this.used_cnt = 0;
        }
    }

    /**
     * Writes all three keys, so the output has the tid and name that the JSONObject constructor
     * requires.
     */
    public String toJson() {
        JSONObject jo = new JSONObject();
        jo.put("tid", tid);
        jo.put("name", name);
        jo.put("used_cnt", used_cnt);
        return jo.toJSONString();
    }

    public long getTid() {
        return this.tid;
    }

    public String getName() {
        return this.name;
    }

    public long getUsedCnt() {
        return this.used_cnt;
    }

    public static final Creator<FileTag> CREATOR = new Creator<FileTag>() {
        @Override
        public FileTag createFromParcel( Parcel source ) {
            return new FileTag(source);
        }

        @Override
        public FileTag[] newArray( int size ) {
            return new FileTag[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(tid);
        dest.writeString(name);
        dest.writeLong(used_cnt);
    }

    @Override
    public boolean equals(Object o) {
        // used_cnt is ignored, so a tag with tid 3 and name "a" equals another with tid 3 and name
        // "a" whatever their counts. A non-FileTag argument falls back to Object.equals, which is
        // false because it is a different object.
        if (o instanceof FileTag) {
            FileTag tag = (FileTag) o;
            return tag.getTid() == getTid() && tag.getName().equals(getName());
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit tid into an int by XOR of its high and low halves. For tid 1 that gives
        // 1, then the hash is 31 plus the name's hash, or 31 when name is null.
        int result = (int) (tid ^ (tid >>> 32));
        return 31 * result + (name == null ? 0 : name.hashCode());
    }
}
