/*
 * Reply data of the version call: version is compared with the installed one, and url is opened
 * for the download.
 */
package com.aldetec.gps.net.model;

/**
 * 最新版本及其下载地址
 */
public class AppVersion {
    public String version;
    public String url;
}
