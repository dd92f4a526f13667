/*
 * Carries a video's playback info between processes as a Parcelable. It holds the server address,
 * title, url, thumbnail path, index urls, download progress and rotation. MediaServiceImpl fills
 * it from a query response and sends it inside Result bundles under "file", and also keeps it in
 * its per-fid cache. VideoUrl is a nested Parcelable holding the title and url of one index entry.
 */
package cn.drasalio.android.media;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoInfo implements Parcelable {
	
	/**
	 * Android needs this static creator to rebuild instances from a Parcel, for example when a
	 * bundle's parcelable is read on the client side.
	 */
	public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
		public VideoInfo createFromParcel(Parcel source) {
			return new VideoInfo(source);
		}

		public VideoInfo[] newArray(int size) {
			return new VideoInfo[size];
		}
	};

	private float rotate_degrees;
	private String url;
	private float vdown_progress;
	/**
	 * MediaServiceImpl stores these urls already prefixed with vaddr and a slash, so clients can
	 * use them as they are.
	 */
	private VideoUrl[] vindex_urls;
	private String title;
	private String vaddr;
	/**
	 * Kept relative; MediaServiceImpl joins it to vaddr with a slash before downloading.
	 */
	private String vthumb_url;

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one side without the
	 * other misreads every later field.
	 */
	protected VideoInfo(Parcel in) {
		vaddr = in.readString();
		title = in.readString();
		url = in.readString();
		vthumb_url = in.readString();
		// Matches writeTypedArray, so a null array written on the other side reads back as null.
		vindex_urls = in.createTypedArray(VideoUrl.CREATOR);
		vdown_progress = in.readFloat();
		rotate_degrees = in.readFloat();
	}
	

	public VideoInfo() {
	}


	@Override
	public int describeContents() {
		return 0;
	}

	public float getRotateDegrees() {
		return rotate_degrees;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getVaddr() {
		return vaddr;
	}

	public float getVdownProgress() {
		return vdown_progress;
	}

	public VideoUrl[] getVindexUrls() {
		return vindex_urls;
	}

	public String getVthumbUrl() {
		return vthumb_url;
	}

	public void setRotateDegrees(float rotate_degrees) {
		this.rotate_degrees = rotate_degrees;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVaddr(String vaddr) {
		this.vaddr = vaddr;
	}

	public void setVdownProgress(float vdown_progress) {
		this.vdown_progress = vdown_progress;
	}

	public void setVindexUrls(VideoUrl[] vindex_urls) {
		this.vindex_urls = vindex_urls;
	}

	public void setVthumbUrl(String vthumb_url) {
		this.vthumb_url = vthumb_url;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(vaddr);
		dest.writeString(title);
		dest.writeString(url);
		dest.writeString(vthumb_url);
		dest.writeTypedArray(vindex_urls, flags);
		dest.writeFloat(vdown_progress);
		dest.writeFloat(rotate_degrees);
	}

	/**
	 * One index entry; its url may be null when the query gave an empty one.
	 */
	public static class VideoUrl implements Parcelable {
		public static final Parcelable.Creator<VideoUrl> CREATOR = new Parcelable.Creator<VideoUrl>() {
			public VideoUrl createFromParcel(Parcel source) {
				return new VideoUrl(source);
			}

			public VideoUrl[] newArray(int size) {
				return new VideoUrl[size];
			}
		};

		private String title;
		private String url;

		/**
		 * Title then url, the same order as writeToParcel below.
		 */
		protected VideoUrl(Parcel in) {
			title = in.readString();
			url = in.readString();
		}

		public VideoUrl() {
		}


		@Override
		public int describeContents() {
			return 0;
		}

		public String getTitle() {
			return title;
		}

		public String getUrl() {
			return url;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(title);
			dest.writeString(url);
		}
	}

}
