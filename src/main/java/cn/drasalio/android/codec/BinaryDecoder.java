package cn.drasalio.android.codec;

/**
 * Defines common decoding methods for byte array decoders.
 *
 */
public interface BinaryDecoder extends Decoder {
    /**
     * Decodes a byte array and returns the results as a byte array.
     *
     * @param source
     *      A byte array which has been encoded with the appropriate encoder
     * @return a byte array that contains decoded content
     * @throws DecoderException
     *             A decoder exception can be thrown for any number of reasons. Some good candidates are that the parameter passed to this method is null, a byte array that has nothing to
     *             do with the requirements of the encoder, or a byte array that contains invalid values.
     */
    byte[] decode(byte[] source) throws DecoderException;
}
