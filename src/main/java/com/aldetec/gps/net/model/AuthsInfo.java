/*
 * List of authorizations, each holding an id and the phone number it was granted to.
 */
package com.aldetec.gps.net.model;

import java.util.List;

public class AuthsInfo {
    public List<AuthItem> list;

    public static class AuthItem {
        public String id;
        /** 被授权的手机号 */
        public String authName;
    }
}
