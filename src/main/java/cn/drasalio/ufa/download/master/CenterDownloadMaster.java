/*
 * Downloads a file from a storage center in two steps. requestDownlaod asks the center for the
 * file's parts and appends each part's id, CRC, size and first node address to the pack's file
 * info, then downloadPart streams every part into a temporary file. downloadPart returns
 * NeedRequest until parts exist, so the request must come first. Downloads resume from the
 * temporary file's current length, skip parts already covered, and check each fresh part against
 * its CRC32, retrying bad parts up to a shared limit.
 */
package cn.drasalio.ufa.download.master;

import cn.drasalio.android.log.Log;
import cn.drasalio.ufa.download.DownloadFilePack;
import cn.drasalio.ufa.download.model.DownloadFile;
import cn.drasalio.ufa.download.model.DownloadFilePart;
import cn.drasalio.ufa.upload.model.CenterInfo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drasalio.a.TransferConstants;
import com.drasalio.a.TransferConstants.TransferListener;
import com.drasalio.a.TransferConstants.TransferResult;
import com.drasalio.client.a.RequestException;
import com.drasalio.client.ApiClient;
import com.drasalio.client.ApiResponse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.zip.CRC32;

public class CenterDownloadMaster {
	private static final String LOG_TAG = CenterDownloadMaster.class
			.getSimpleName();

	/**
	 * 向存储中心请求下载，获取文件的分段信息
	 */
	public static TransferResult requestDownlaod(ApiClient client,
			DownloadFilePack filePack) throws RequestException {
		TransferResult transRet = TransferResult.Error;

		CenterInfo centerInfo = filePack.getmCenterInfo();
		DownloadFile fileInfo = filePack.getmFileInfo();
		
		String xfileUrlFormat = "%s/requestDownload?auth=%s&bucket=%s&key=%s";
		String xfileUrl = String.format(xfileUrlFormat, centerInfo.centerAddr,
				centerInfo.centerAuth, centerInfo.centerBucket,
				centerInfo.objKey);

		Log.i(LOG_TAG, "url === " + xfileUrl);
		// The center address and credentials travel in the query string, and the body is empty.
		ApiResponse result = client.request(xfileUrl, "", null);

		Log.i(LOG_TAG, "ret === " + result.data);
		// The status comparison is case sensitive; any other status, including a lower-case ok,
		// yields NeedRequest without touching the parts.
		if (result.status.equals("OK")) {

			JSONArray partsArray = result.data.getJSONArray("parts");
			for (int i = 0; i < partsArray.size(); i++) {
				JSONObject part = partsArray.getJSONObject(i);
				DownloadFilePart filePart = new DownloadFilePart();

				filePart.setDownloadid(part.getString("downloadId"));
				filePart.setCrc(part.getLongValue("crc"));
				// Only the first node listed for each part is used.
				filePart.setNodeAddr(part.getJSONArray("nodes")
						.getJSONObject(0).getString("addr"));
				filePart.setSize(part.getLongValue("size"));

				fileInfo.addFilePart(filePart);
			}

			transRet = TransferResult.OK;

		} else {
			transRet = TransferResult.NeedRequest;
		}

		return transRet;
	}

	/**
	 * 下载文件数据到临时文件，尚未请求分段信息时返回NeedRequest
	 */
	public static TransferResult downloadPart(ApiClient client,
			DownloadFilePack filePack, File tmpFile, TransferListener listener) {
		TransferResult transRet = TransferResult.OK;

		DownloadFile fileInfo = filePack.getmFileInfo();
		if (null != fileInfo && null != fileInfo.getFileParts()
				&& !fileInfo.getFileParts().isEmpty()) {
			transRet = downloadData(client, fileInfo, tmpFile, listener);
		} else {
			transRet = TransferResult.NeedRequest;
		}

		return transRet;
	}

	/**
	 * 按分段下载文件，从临时文件已下载的位置断点续传，并校验每个分段的CRC
	 */
	private static TransferResult downloadData(ApiClient client,
			DownloadFile file, File dest, TransferListener listener) {
		TransferResult result = TransferResult.OK;
		
		//事前准备
		long loaded = dest.length( );
		Log.i( LOG_TAG, "=== download size === " + file.getSize( ) );
		Log.i( LOG_TAG, "=== download loaded === " + loaded );
		// Bytes already in the temporary file mark the resume point; getIndexOfContinue turns them
		// into the index of the first part to fetch.
		file.setLoaded(loaded);
		
		int size = 0;
		byte[] buffer = new byte[4096];
		
		//计算临时文件断点
		int indexOfContinue = file.getIndexOfContinue(loaded);
		Log.i( LOG_TAG, "=== download indexOfContinue === " + indexOfContinue );
		
		//分段
		List<DownloadFilePart> fileParts = file.getFileParts();
		
		//记录失败次数
		int nCrcError = 0;
		try {
			RandomAccessFile destFile = new RandomAccessFile(dest, "rw");
			long offset = 0;
			// Counts only bytes fetched in this call, yet the listener receives it against the
			// whole file size.
			long downloadSize = 0;
			for(int i = 0; i < fileParts.size(); ++i) {
				DownloadFilePart filePart = fileParts.get(i);

				//跳过已下载过的分段
				if(i < indexOfContinue)
				{
					// Skipped parts only advance the write offset, e.g. with parts of 100 bytes
					// and a continue index of 2, writing starts at 200.
					offset += filePart.getSize();
					Log.i( LOG_TAG, "=== download offset === " + offset );
					continue;
				}
				
				URL u = new URL(filePart.getDownLoadUrl());
				Log.i( LOG_TAG, "=== download part.getDownLoadUr === " + filePart.getDownLoadUrl() );
		        HttpURLConnection conn = (HttpURLConnection)u.openConnection();
		        InputStream stream = conn.getInputStream();

		        // Each part is written at its own offset, so a retried part overwrites its earlier
		        // bytes.
		        destFile.seek(offset);
				CRC32 crc32 = new CRC32();
				
				boolean keepGoing = true;
				while ((size = stream.read(buffer)) != -1) {
					destFile.write(buffer, 0, size);
					crc32.update(buffer, 0, size);
					downloadSize += size;
					keepGoing = listener.onTransData(downloadSize, file.getSize());
					// A cancel stops the read loop and the partial data still goes through the CRC
					// check; keepGoing false then ends the outer loop with Cancel, unless retries
					// are used up, which replaces it with DataCorrupted.
					if (!keepGoing) {
						result = TransferResult.Cancel;
						break;
					}
				}
				long crc = crc32.getValue();

				Log.i( LOG_TAG, "=== download crc === " + crc );
				if (crc == filePart.getCrc()) {
					Log.i( LOG_TAG, "=== download crc OK=== " );
				} else {
					Log.i( LOG_TAG, "=== download crc NO=== " );
					// Failures are counted across all parts, not per part, so the retry limit
					// covers the whole download.
					++nCrcError;
					//检验错误的情况下，必须在这里也要保证一定的尝试次数
					if(nCrcError < TransferConstants.MAX_RETRY_COUNT) {
						//校验失败时，重新下载当前分段
						if(0 <= i) {
							// This decrement and the offset step back, followed by the offset add
							// at the end and the loop's ++i, repeat the same part at the same
							// offset; e.g. part 0 failing gives i -1 and offset -size, then offset
							// 0 and i 0 again.
							--i;
						}
						Log.i( LOG_TAG, "=== download i === " + i);
						offset -= filePart.getSize();
						Log.i( LOG_TAG, "=== download offset=== " + offset);
						//回退已传输的大小
						if(0 >= i) {
							downloadSize = 0;
						} else {
							downloadSize -= offset;
						}
						Log.i( LOG_TAG, "=== download transed=== " + downloadSize);
						listener.onTransData(downloadSize, file.getSize());
					} else {
						result = TransferResult.DataCorrupted;
						keepGoing = false;
					}
				}
				stream.close();
				if (!keepGoing) {
					break;
				}
				
				offset += filePart.getSize();
				Log.i( LOG_TAG, "=== download offset === " + offset );
			}

			destFile.close();
		} catch (IOException e) {
			// Any IOException from opening, reading or writing ends the whole download with
			// Exception.
			Log.i( LOG_TAG, "=== download IOException === " + e );
			result = TransferResult.Exception;
			e.printStackTrace();
		}
		Log.i( LOG_TAG, "=== download transResult === " + result.name() );

		return result;
	}
}
