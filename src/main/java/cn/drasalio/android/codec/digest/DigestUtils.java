package cn.drasalio.android.codec.digest;

/**
 * DigestUtils of commons-codec (served by Maven Central) under this package's name; its static
 * md5, md5Hex, sha1 ... are used through this class.
 */
public class DigestUtils extends org.apache.commons.codec.digest.DigestUtils {
}
