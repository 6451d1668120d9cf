package com.zalnorio.download;

/** Told, on the main thread, how many downloads are still to finish whenever that number changes. */
interface IDownloadingCountChangeListener {
    void onCountChange(int count);
}
