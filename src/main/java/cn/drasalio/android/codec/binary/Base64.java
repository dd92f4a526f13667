package cn.drasalio.android.codec.binary;

/**
 * Base64 of commons-codec (served by Maven Central) under this package's name; its static
 * encodeBase64String, encodeBase64URLSafeString, decodeBase64 ... are used through this class.
 */
public class Base64 extends org.apache.commons.codec.binary.Base64 {
}
