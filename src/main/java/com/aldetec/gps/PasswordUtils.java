/*
 * Accepts only 6 to 16 ASCII letters or digits for the whole string, so null or "abc12" fails and
 * "abc123" passes.
 */
package com.aldetec.gps;

/**
 * 密码格式: 6-16位字母或数字 (error_pwd_format)
 */
public class PasswordUtils {

    public static boolean isPwd(String pwd) {
        return pwd != null && pwd.matches("[A-Za-z0-9]{6,16}");
    }
}
