/*
 * Holds one tracked download: its id, a timestamp string, a DownloadStatus and a local URI. The
 * constructors chain from fewest to most fields, leaving any field not passed null or zero.
 */
package app.data;

import app.model.download.DownloadStatus;

public class DownloadRecord {

	private long downloadId;
	private String timestamp;
	private DownloadStatus status;
	private String localUri;

	public DownloadRecord(long downloadId, String timestamp,
			DownloadStatus status, String localUri) {
		this(downloadId, timestamp, status);
		this.localUri = localUri;
	}

	public DownloadRecord(long downloadId, String timestamp,
			DownloadStatus status) {
		super();
		this.downloadId = downloadId;
		this.timestamp = timestamp;
		this.status = status;
	}

	public DownloadRecord(long downloadId) {
		super();
		this.downloadId = downloadId;
	}
	
	public DownloadRecord() {
		super();
	}

	public long getDownloadId() {
		return downloadId;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Two records are equal when their downloadId matches, whatever their status, timestamp or
		// URI; hashCode uses the same id so both agree in hash-based collections.
		return obj instanceof DownloadRecord && this.downloadId == ((DownloadRecord)obj).getDownloadId();
	}
	
	@Override
	public int hashCode() {
		return Long.valueOf(downloadId).hashCode();
	}

	public DownloadStatus getStatus() {
		return status;
	}

	public void setStatus(DownloadStatus status) {
		this.status = status;
	}

	public String getLocalUri() {
		return localUri;
	}
}
