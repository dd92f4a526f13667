/*
 * Stand-in for cpdetector (info.monitorenter.cpdetector.io), which no registry serves: not the
 * vendor's code; written from this project's calls. Asks its detectors in the
 * order they were added and answers with the first charset one of them finds.
 */
package info.monitorenter.cpdetector.io;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class CodepageDetectorProxy {

	/** How many bytes of a document are looked at. */
	private static final int DETECT_LENGTH = 64 * 1024;

	private final List<ICodepageDetector> mDetectors = new ArrayList<ICodepageDetector>();

	private CodepageDetectorProxy() {
	}

	public static CodepageDetectorProxy getInstance() {
		return new CodepageDetectorProxy();
	}

	public boolean add(ICodepageDetector detector) {
		return mDetectors.add(detector);
	}

	/** The charset of the document at url, or null when no detector can tell. */
	public Charset detectCodepage(URL url) throws IOException {
		for (ICodepageDetector detector : mDetectors) {
			InputStream in = new BufferedInputStream(url.openStream());
			try {
				Charset charset = detector.detectCodepage(in, DETECT_LENGTH);
				if (charset != null) {
					return charset;
				}
			} finally {
				in.close();
			}
		}
		return null;
	}

	static byte[] read(InputStream in, int length) throws IOException {
		byte[] buffer = new byte[length];
		int count = 0;
		int n;
		while (count < length && (n = in.read(buffer, count, length - count)) > 0) {
			count += n;
		}
		byte[] result = new byte[count];
		System.arraycopy(buffer, 0, result, 0, count);
		return result;
	}
}
