package com.zalnorio.download;

import com.zalnorio.download.DownloadingFile;
import com.zalnorio.download.IDownloadingCountChangeListener;

interface IDownloadService {
    void downloadWithContentType(String url, String type);
    void downloadWithNameAndContentType(String url, String name, String type);
    void clear();
    List<DownloadingFile> getAllFile();
    void setOnDownloadCountChangeListener(IDownloadingCountChangeListener listener);
    int getActiveDownloadsCount();
}
