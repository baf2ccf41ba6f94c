/*
 * Holds static device address data: an empty array, an array of fifteen colon-separated hex
 * addresses, and a public flag that isValidAddress sets to true before returning true.
 */
package com.melvivex.melvivex;

public class DeviceAdress {

    static String[] addresses2 = new String[]{};
    static String[] addresses ={
            "00:1D:A5:00:00:01",
            "00:1D:A5:00:00:02",
            "00:1D:A5:00:00:03",
            "00:1D:A5:00:00:04",
            "00:1D:A5:00:00:05",
            "00:1D:A5:00:00:06",
            "00:1D:A5:00:00:07",
            "00:1D:A5:00:00:08",
            "00:1D:A5:00:00:09",
            "00:1D:A5:00:00:0A",
            "00:1D:A5:00:00:0B",
            "00:1D:A5:00:00:0C",
            "00:1D:A5:00:00:0D",
            "00:1D:A5:00:00:0E",
            "00:1D:A5:00:00:0F",
    };
    public static boolean valid;
    static boolean isValidAddress(String addr) {
        valid=true;
        return true;
    }
}
