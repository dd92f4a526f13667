package cn.drasalio.android.codec.binary;

/**
 * StringUtils of commons-codec (served by Maven Central) under this package's name.
 */
public class StringUtils extends org.apache.commons.codec.binary.StringUtils {
}
