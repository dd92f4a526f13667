/*
 * Holds a single tag string constant for notes, with no logic.
 */
package cn.drasalio.plugin.haier;

public class HaierConfig {
    public static final String TAG_NOTE = "note_tag";
}
