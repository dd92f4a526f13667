package cn.drasalio.backup.album;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A folder of pictures on the phone that photo backup can cover: its path (the key of the
 * table), its name, how many pictures it holds, the first picture (shown as its thumbnail) and
 * whether the user chose it for backup (itemIsCheck, the column the backup settings update).
 */
@DatabaseTable(tableName = "images_folder")
public class ImagesFolder {

    @DatabaseField(id = true, columnName = "dir")
    private String dir;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "count")
    private int count;

    @DatabaseField(columnName = "firstImagePath")
    private String firstImagePath;

    @DatabaseField(columnName = "itemIsCheck")
    public boolean itemIsCheck;

    public ImagesFolder() {
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public boolean isItemIsCheck() {
        return itemIsCheck;
    }

    public void setItemIsCheck(boolean itemIsCheck) {
        this.itemIsCheck = itemIsCheck;
    }
}
