package cn.drasalio.android.codec;

/**
 * Thrown when a Decoder fails; the commons-codec exception under this package's name.
 */
public class DecoderException extends org.apache.commons.codec.DecoderException {

    public DecoderException() {
        super();
    }

    public DecoderException(String message) {
        super(message);
    }

    public DecoderException(String message, Throwable cause) {
        super(message, cause);
    }

    public DecoderException(Throwable cause) {
        super(cause);
    }
}
