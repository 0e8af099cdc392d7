// Stand-in for the coolerfall android-http-download-manager (com.coolerfall.download), not the real library:
// what to download (id, URL, destination file) and who to tell; built fluently and given to DownloadManager.add.
package com.coolerfall.download;

public class DownloadRequest {

    private int downloadId;
    private String url;
    private String destFilePath;
    private DownloadListener downloadListener;

    public DownloadRequest() {
    }

    public DownloadRequest setDownloadId(int downloadId) {
        this.downloadId = downloadId;
        return this;
    }

    public DownloadRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public DownloadRequest setDestFilePath(String destFilePath) {
        this.destFilePath = destFilePath;
        return this;
    }

    public DownloadRequest setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
        return this;
    }

    int getDownloadId() {
        return downloadId;
    }

    String getUrl() {
        return url;
    }

    String getDestFilePath() {
        return destFilePath;
    }

    DownloadListener getDownloadListener() {
        return downloadListener;
    }
}
