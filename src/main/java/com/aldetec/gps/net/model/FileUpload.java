/*
 * One upload event, carrying start and end flags, the progress added since the previous event, and
 * a result holding a url.
 */
package com.aldetec.gps.net.model;

/**
 * 上传进度：先 uploadStart，再若干进度增量，最后 uploadEnd（带 result）
 */
public class FileUpload {
    public boolean uploadStart;
    public boolean uploadEnd;
    /** 自上次通知以来增加的百分比 */
    public int progress;
    public Result result;

    public static class Result {
        public String url;
    }

    @Override
    public String toString() {
        // A null result is printed as a null url instead of failing.
        return String.format("FileUpload{uploadStart=%s, uploadEnd=%s, progress=%s, url=%s}",
                uploadStart, uploadEnd, progress, result == null ? null : result.url);
    }
}
