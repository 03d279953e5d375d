package ru.welsavia.channelone.tv1player.util;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Keeps the Wi-Fi interface's hardware address as "aa:bb:cc:dd:ee:ff"; empty when the device has
 * no wlan0 or hides its address.
 */
public class MacAddressHelper {
    public String macAddress;
    public static volatile MacAddressHelper instance;

    public static MacAddressHelper getInstance() {
        MacAddressHelper localInstance = instance;
        if (localInstance == null) {
            synchronized (MacAddressHelper.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new MacAddressHelper();
                }
            }
        }
        return localInstance;
    }

    public MacAddressHelper() {
        macAddress = "";
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setupMacAddressString() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = networkInterface.getHardwareAddress();
                if (!networkInterface.getName().equalsIgnoreCase("wlan0") || address == null) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : address) {
                    if (sb.length() > 0) sb.append(':');
                    sb.append(String.format("%02x", b));
                }
                macAddress = sb.toString();
            }
        } catch (Exception e) {
            Loggi.e("MAC_ADDRESS: ", e);
        }
    }
}
