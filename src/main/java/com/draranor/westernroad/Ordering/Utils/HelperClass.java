package com.draranor.westernroad.Ordering.Utils;

import com.draranor.westernroad.Ordering.VolleyCallBack;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/* Helpers of the ordering screens. */
public class HelperClass {

    /* The device's IPv4 address on its network (not the loopback one), for the order's device record. */
    public static void getDeviceIP(VolleyCallBack callBack) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        callBack.onSuccess(address.getHostAddress());
                        return;
                    }
                }
            }
            callBack.onError("No network address");
        } catch (SocketException e) {
            callBack.onError(e.getMessage());
        }
    }
}
