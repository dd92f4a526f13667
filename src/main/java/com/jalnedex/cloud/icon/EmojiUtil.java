package com.jalnedex.cloud.icon;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Checks on names typed or shown in the cloud browser: emoji in a new folder or file name, and
 * whether a file can be previewed by its extension.
 */
public class EmojiUtil {

    private static final Set<String> PREVIEW_TYPES = new HashSet<String>(Arrays.asList(
            "jpg", "jpeg", "png", "gif", "bmp", "webp",
            "txt", "log", "xml", "json", "html", "htm",
            "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx"));

    private EmojiUtil() {
    }

    /**
     * True when the text holds an emoji or other pictographic symbol.
     */
    public static boolean containsEmoji(String text) {
        if (text == null) {
            return false;
        }
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            if (isEmoji(cp)) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }

    private static boolean isEmoji(int cp) {
        return (cp >= 0x1F000 && cp <= 0x1FAFF)   // mahjong .. symbols and pictographs extended
                || (cp >= 0x2600 && cp <= 0x27BF)  // miscellaneous symbols, dingbats
                || (cp >= 0x2B00 && cp <= 0x2BFF)  // arrows and stars
                || (cp >= 0xFE00 && cp <= 0xFE0F)  // variation selectors
                || cp == 0x200D || cp == 0x20E3
                || (cp >= 0xE0000 && cp <= 0xE007F);
    }

    /**
     * True when the file's extension is one the preview can show.
     */
    public static boolean isPreviewable(String name) {
        if (name == null) {
            return false;
        }
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return false;
        }
        return PREVIEW_TYPES.contains(name.substring(dot + 1).toLowerCase(Locale.US));
    }
}
