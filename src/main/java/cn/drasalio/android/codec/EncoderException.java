package cn.drasalio.android.codec;

/**
 * Thrown when an Encoder fails; the commons-codec exception under this package's name.
 */
public class EncoderException extends org.apache.commons.codec.EncoderException {

    public EncoderException() {
        super();
    }

    public EncoderException(String message) {
        super(message);
    }

    public EncoderException(String message, Throwable cause) {
        super(message, cause);
    }

    public EncoderException(Throwable cause) {
        super(cause);
    }
}
