/*
 * Holds the group type constant, the string "1".
 */
package cn.drasalio.android.plugin.gdt;

public class GDTConstant {
    public static final String GROUP_TYPE = "1";

    public GDTConstant() {
    }
}
