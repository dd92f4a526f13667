/*
 * Stand-in for cpdetector (info.monitorenter.cpdetector.io), which no registry serves: not the
 * vendor's code; written from this project's calls. Reads the charset that an XML
 * declaration (encoding="...") or an HTML meta tag (charset=...) names at the head of the text.
 */
package info.monitorenter.cpdetector.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParsingDetector implements ICodepageDetector {

	private static final Pattern DECLARATION = Pattern.compile(
			"(?:<\\?xml[^>]*encoding|<meta[^>]*charset)\\s*=\\s*[\"']?([A-Za-z0-9._:\\-]+)",
			Pattern.CASE_INSENSITIVE);

	private final boolean mVerbose;

	public ParsingDetector(boolean verbose) {
		mVerbose = verbose;
	}

	@Override
	public Charset detectCodepage(InputStream in, int length) throws IOException {
		byte[] bytes = CodepageDetectorProxy.read(in, Math.min(length, 4096));
		String head = new String(bytes, "ISO-8859-1");
		Matcher matcher = DECLARATION.matcher(head);
		if (!matcher.find()) {
			return null;
		}
		String name = matcher.group(1).toUpperCase(Locale.US);
		try {
			return Charset.forName(name);
		} catch (IllegalArgumentException e) {
			if (mVerbose) {
				System.err.println("ParsingDetector: unsupported charset " + name);
			}
			return null;
		}
	}
}
