package com.huawei.anyoffice.sdk.keyspace;

import java.util.HashMap;

/**
 * Static facade over native group and key storage; only single-item operations and the device id
 * actually do any work.
 */
public class KeySpace {

    /**
     * 用户信息-组名
     */
    public static final String GROUP_NAME_USER_INFO = "userInfo";

    /**
     * 用户信息-用户名
     */
    public static final String KEY_USER_NAME = "userName";

    /**
     * 删除组
     *
     * @param groupName 组名
     *
     * @return 是否删除成功
     */
    public static boolean deleteGroup(String groupName) {
        // Always false; groups cannot be deleted as a whole, only through deleteGroupItem.
        return false;
    }

    /**
     * 删除组项
     *
     * @param groupName 组名
     * @param key       key值
     *
     * @return 是否删除成功
     */
    public static boolean deleteGroupItem(String groupName, String key) {
        return deleteItem(groupName, key);
    }

    /**
     * 删除组项
     *
     * @param groupName 组名
     * @param key       key值
     *
     * @return 是否删除成功
     */
    private native static boolean deleteItem(String groupName, String key);

    /**
     * 获取安盾自生成的硬件deviceID
     *
     * @return 安盾自生成deviceID
     */
    public static String getDeviceID() {
        return DeviceIdInfo.getDeviceId();
    }

    /**
     * 获取组
     *
     * @param groupName 需获取的组名
     *
     * @return 当前组里的以键值对方式存储的数据
     */
    public static HashMap<String, String> getGroup(String groupName) {
        // Always null; read individual items with getGroupItem.
        return null;
    }

    /**
     * 获取组项
     *
     * @param groupName 需获取的组名
     * @param key       键值
     *
     * @return 当前组项的值
     */
    public static String getGroupItem(String groupName, String key) {
        return readItem(groupName, key);
    }

    /**
     * 获取用户名
     *
     * @return 当前用户名
     */
    public static String getUserName() {
        // The user name is stored as the userName item in the userInfo group.
        return getGroupItem(GROUP_NAME_USER_INFO, KEY_USER_NAME);
    }

    /**
     * 读取组项
     *
     * @param groupName 组名
     * @param key       key值
     *
     * @return 组项的值
     */
    private native static String readItem(String groupName, String key);

    /**
     * 设置组
     *
     * @param groupName 需设置的组名
     * @param groupInfo 以键值对方式存储的组项
     *
     * @return 是否设置成功
     */
    public static boolean setGroup(String groupName, HashMap<String, String> groupInfo) {
        // Always false; nothing is written, so set items one at a time with setGroupItem.
        return false;
    }

    /**
     * 设置组项
     *
     * @param groupName 组名
     * @param key       key值
     * @param value     对应key的值
     *
     * @return 是否设置成功
     */
    public static boolean setGroupItem(String groupName, String key, String value) {
        return writeItem(groupName, key, value);
    }

    /**
     * 写入组项
     *
     * @param groupName 组名
     * @param key       key值
     * @param value     对应key的值
     *
     * @return 是否设置成功
     */
    private native static boolean writeItem(String groupName, String key, String value);

    public int init() {
        // Does nothing and always reports 0.
        return 0;
    }

}
