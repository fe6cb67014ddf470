package com.aldetec.gps.net.model;

public class Config {
    /** 1 接收通知，0 不接收 */
    public int isNotify;
    /** 不在 JSON 中：NetServices 填入请求的帐号 id，UserConfig 以它为 id */
    public transient String accountId;
}
