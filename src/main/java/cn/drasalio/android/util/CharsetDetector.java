/*
 * Guesses the character encoding of a byte buffer with the Mozilla chardet nsDetector, whose
 * observer callback stores its answer in the found and encoding fields. Pure ASCII input is
 * reported as "ASCII". Otherwise the callback result is used, then the detector's first probable
 * charset, and null is returned when neither exists.
 */
package cn.drasalio.android.util;

import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsICharsetDetectionObserver;

class CharsetDetector {
    private boolean found = false;
    private String encoding = null;

    /**
     * The fields are not reset here, so each call should use a new instance, as CharsetUtil does.
     */
    public String geestFileEncoding(byte[] buf, nsDetector detector) {
        detector.Init(new nsICharsetDetectionObserver() {
            @Override
            public void Notify(String charset) {
                found = true;
                encoding = charset;
            }
        });
        boolean isAscii = detector.isAscii(buf, buf.length);
        if (!isAscii) {
            detector.DoIt(buf, buf.length, false);
        }
        detector.DataEnd();
        // This is set after DataEnd, so an ASCII buffer reports "ASCII" even if the callback
        // fired.
        if (isAscii) {
            encoding = "ASCII";
            found = true;
        }

        if (!found) {
            String prob[] = detector.getProbableCharsets();
            if (prob.length > 0) {
                encoding = prob[0];
            } else {
                return null;
            }
        }
        return encoding;

    }
}
