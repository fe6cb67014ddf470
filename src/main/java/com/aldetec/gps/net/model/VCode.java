/*
 * Holds a single serial string, with toString for logging.
 */
package com.aldetec.gps.net.model;

public class VCode {
    public String serial;

    @Override
    public String toString() {
        return String.format("VCode{serial=%s}", serial);
    }
}
