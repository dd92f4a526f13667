package cn.drasalio.android.codec;

/**
 * Provides the highest level of abstraction for Encoders.
 * <p>
 * This is the sister interface of {@link Decoder}. Every implementation of Encoder provides this common generic interface which allows a user to pass a generic Object to any Encoder
 * implementation.
 */
public abstract interface Encoder
{
    /**
     * Encodes an "Object" and returns the encoded content as an Object. The Objects here may just be "<code>byte[]</code>" or "<code>String</code>" depending on the implementation used.
     * 
     * @param source
     *      An object ( byte[], String, etc.) containing the bytes to encode
     * @return An object (byte[], String, etc.) containing the encoded bytes
     * @throws EncoderException
     *      An encoder exception is thrown if the encoder experienced a failure condition during the encoding process.
     */
    public abstract Object encode(Object source)
            throws EncoderException;
}
