/*
 * Stand-in for cpdetector (info.monitorenter.cpdetector.io), which no registry serves: not the
 * vendor's code; written from this project's calls. Guesses the charset of text by
 * decoding it strictly: UTF-8 first, then the Chinese GB18030; text that is plain ASCII or that
 * neither decodes is left to the next detector.
 */
package info.monitorenter.cpdetector.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

public class JChardetFacade implements ICodepageDetector {

	private static final JChardetFacade INSTANCE = new JChardetFacade();
	private static final String[] CANDIDATES = {"UTF-8", "GB18030"};

	private JChardetFacade() {
	}

	public static JChardetFacade getInstance() {
		return INSTANCE;
	}

	@Override
	public Charset detectCodepage(InputStream in, int length) throws IOException {
		byte[] bytes = CodepageDetectorProxy.read(in, length);
		int end = bytes.length;
		if (end == length) {
			// The sample may end inside a multi-byte character: drop a short tail.
			end = Math.max(0, end - 4);
		}
		boolean ascii = true;
		for (int i = 0; i < end; i++) {
			if ((bytes[i] & 0x80) != 0) {
				ascii = false;
				break;
			}
		}
		if (ascii) {
			return null;
		}
		for (String name : CANDIDATES) {
			Charset charset = Charset.forName(name);
			CharsetDecoder decoder = charset.newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT);
			try {
				decoder.decode(ByteBuffer.wrap(bytes, 0, end));
				return charset;
			} catch (CharacterCodingException e) {
				// not this charset
			}
		}
		return null;
	}
}
