/*
 * Stand-in for cpdetector (info.monitorenter.cpdetector.io), which no registry serves: not the
 * vendor's code; written from this project's calls. Answers US-ASCII when no byte
 * has the high bit set.
 */
package info.monitorenter.cpdetector.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class ASCIIDetector implements ICodepageDetector {

	private static final ASCIIDetector INSTANCE = new ASCIIDetector();

	private ASCIIDetector() {
	}

	public static ICodepageDetector getInstance() {
		return INSTANCE;
	}

	@Override
	public Charset detectCodepage(InputStream in, int length) throws IOException {
		byte[] bytes = CodepageDetectorProxy.read(in, length);
		for (byte b : bytes) {
			if ((b & 0x80) != 0) {
				return null;
			}
		}
		return Charset.forName("US-ASCII");
	}
}
