package com.aldetec.gps.net.model;

/**
 * 服务器应答 {code, msg, data}，code 0 为成功
 */
public class BaseModel<T> {
    public int code;
    public String msg;
    public T data;
}
