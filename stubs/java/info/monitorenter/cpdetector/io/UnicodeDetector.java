/*
 * Stand-in for cpdetector (info.monitorenter.cpdetector.io), which no registry serves: not the
 * vendor's code; written from this project's calls. Tells UTF-8, UTF-16 and UTF-32
 * by their byte order mark.
 */
package info.monitorenter.cpdetector.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class UnicodeDetector implements ICodepageDetector {

	private static final UnicodeDetector INSTANCE = new UnicodeDetector();

	private UnicodeDetector() {
	}

	public static ICodepageDetector getInstance() {
		return INSTANCE;
	}

	@Override
	public Charset detectCodepage(InputStream in, int length) throws IOException {
		byte[] b = CodepageDetectorProxy.read(in, Math.min(length, 4));
		int b0 = b.length > 0 ? b[0] & 0xff : -1;
		int b1 = b.length > 1 ? b[1] & 0xff : -1;
		int b2 = b.length > 2 ? b[2] & 0xff : -1;
		int b3 = b.length > 3 ? b[3] & 0xff : -1;
		if (b0 == 0x00 && b1 == 0x00 && b2 == 0xfe && b3 == 0xff) {
			return Charset.forName("UTF-32BE");
		}
		if (b0 == 0xff && b1 == 0xfe && b2 == 0x00 && b3 == 0x00) {
			return Charset.forName("UTF-32LE");
		}
		if (b0 == 0xef && b1 == 0xbb && b2 == 0xbf) {
			return Charset.forName("UTF-8");
		}
		if (b0 == 0xfe && b1 == 0xff) {
			return Charset.forName("UTF-16BE");
		}
		if (b0 == 0xff && b1 == 0xfe) {
			return Charset.forName("UTF-16LE");
		}
		return null;
	}
}
