/*
 * Stand-in for cpdetector (info.monitorenter.cpdetector.io), which no registry serves: not the
 * vendor's code; written from this project's calls. One detector asked by
 * CodepageDetectorProxy; it answers null when it cannot tell.
 */
package info.monitorenter.cpdetector.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public interface ICodepageDetector {

	/** The charset of the first length bytes of in, or null when this detector cannot tell. */
	Charset detectCodepage(InputStream in, int length) throws IOException;
}
