package com.aldetec.gps.net;

/**
 * 服务器应答 code != 0 时的错误，带服务器的 code 与 msg
 */
public class ApiException extends RuntimeException {

    /**
     * The server's code. The server's msg is kept as getMessage().
     */
    private final int code;

    public ApiException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
