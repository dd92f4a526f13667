package cn.drasalio.ufa;

import cn.drasalio.android.codec.binary.Base64;
import cn.drasalio.android.codec.digest.DigestUtils;
import cn.drasalio.ufa.upload.model.RequestFile;
import cn.drasalio.ufa.upload.model.RequestPart;

import com.alibaba.fastjson.JSON;
import com.drasalio.trans.DrasalioDef;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds per-part SHA-1 descriptors and a request-level digest for uploads, all encoded as
 * URL-safe Base64 without padding.
 */
public class TransHelper {
	/**
	 * Used as the request digest for a zero-length file in place of the digest of the serialized
	 * part list.
	 */
	public static final String EMPTY_FILE_SHA1 = "2jmj7l5rSw0yVb_vlWAYkK_YBwk";
	
	/**
	 * Hashes the whole buffer, so the caller must pass an array whose length equals the bytes
	 * actually read, or the hash and partSize cover stale bytes.
	 */
	private static RequestPart _encodePartData(byte[] partData, long offset) {
        byte[] bytes_sha1 = DigestUtils.sha1(partData);
        String partSHA1 = Base64.encodeBase64URLSafeString(bytes_sha1);
        RequestPart tmpPartItem = new RequestPart();
        tmpPartItem.partSize = partData.length;
        tmpPartItem.partSha1 = partSHA1;
        tmpPartItem.offset = offset;
        return tmpPartItem;
    }
	
	public static String getPostParam(List<RequestPart> partList) {
        return JSON.toJSONString(RequestPart.getPost(partList));
    }
	
	public static String getPostSha1(String post) {
        byte[] bytes_sha1 = DigestUtils.sha1(post.getBytes());
        String sha1String = Base64.encodeBase64URLSafeString(bytes_sha1);
        return sha1String;
    }
	
	/**
	 * Splits the stream into parts of DrasalioDef.PART_SIZE, with a shorter last part: a length of
	 * 2.5 parts gives sizes PART_SIZE, PART_SIZE and half a part. For length 0 the loop still runs
	 * once.
	 */
	public static List<RequestPart> getRequestPartList(InputStream is, long fileLength) {
		byte[] bytes = null;
        List<RequestPart> partItemList = new ArrayList<>();
        int partNumber = 0;
        long offsetInFile = 0;
        do {
            int readSize;
            long remaining = fileLength - offsetInFile;
            if (remaining >= DrasalioDef.PART_SIZE) {
                readSize = DrasalioDef.PART_SIZE;
            } else {
                readSize = (int) remaining;
            }
            // Reuses the buffer while part sizes match and allocates only when the size changes,
            // normally just for the last part.
            if (bytes == null || readSize != bytes.length) {
                bytes = new byte[readSize];
            }
            int bytesRead = 0;
            try {
                // A single read may return fewer bytes than the buffer holds, so reads repeat
                // until the buffer is full or the stream ends.
                int n;
                while (bytesRead < bytes.length
                        && (n = is.read(bytes, bytesRead, bytes.length - bytesRead)) > 0) {
                    bytesRead += n;
                }
            } catch (IOException e) {
                // a failed read keeps only the bytes read so far
            }
            // At end of stream nothing more is read and the loop stops. For an empty file
            // readSize is 0, nothing is read and the list stays empty.
            if (bytesRead == 0) {
                break;
            }
            RequestPart partItem = _encodePartData(
                    bytesRead == bytes.length ? bytes : Arrays.copyOf(bytes, bytesRead), offsetInFile);
            partItem.partNumber = partNumber;
            offsetInFile += bytesRead;
            partNumber++;
            partItemList.add(partItem);
        } while (offsetInFile < fileLength);
        return partItemList;
    }
	
	public static RequestFile parseFile(long fileparent, long filegid, File file, String filename) {
		return parseFile(fileparent, null, filegid, file, filename);
	}
	
	
	
	/**
	 * Returns null when the file is missing. If opening the file fails, it returns an item with
	 * only default fields set.
	 */
	private static RequestFile parseFile(long fileparent, String filePath, long filegid, File file, String filename) {
		if (file == null || !file.exists()) {
			return null;
		}
		RequestFile fileItem = new RequestFile();
		try {
			InputStream is = new FileInputStream(file);
			long fileLength = file.length();
            List<RequestPart> partList;
            try {
                partList = TransHelper.getRequestPartList(is, fileLength);
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    // nothing to do if closing fails
                }
            }

            String postParam = getPostParam(partList);
            String postSHA1 = TransHelper.getPostSha1(postParam);
            fileItem.filename = filename;
            fileItem.filePath = filePath;
            fileItem.fileparent = fileparent;
            fileItem.filegid = filegid;
            // The length is read again here, so a file that changes size after splitting gives a
            // filesize that differs from the part list.
            fileItem.filesize = file.length();
            fileItem.partList = partList;
            fileItem.postParam = postParam;
            fileItem.postSha1 = file.length() == 0 ? EMPTY_FILE_SHA1 : postSHA1;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return fileItem;
	}
	
	/**
	 * -1 marks that the parent is given by path rather than by folder id.
	 */
	public static RequestFile parseFile(String filePath,long filegid, File file, String filename) {
		return parseFile(-1, filePath, filegid, file, filename);
	}
}
