/*
 * Reports the device's current IPv4 address as text, or "" when none can be found. On Lollipop and
 * later, init asks ConnectivityManager for a network and keeps the latest one offered in a field,
 * and getIpAddress reads that network's link addresses. On older releases it checks the active
 * network info and asks WifiManager for Wi-Fi, or scans the network interfaces for mobile. init
 * must run first; before that, getIpAddress returns "".
 */
package com.zenletia.sdk.base.logging;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

public class NetworkHelper {
    private Context context;
    private ConnectivityManager connectivityManager;
    private static NetworkHelper instance;

    /**
     * Set and cleared only by the network callbacks; holds the network most recently reported
     * available that has not been reported lost since.
     */
    private Network network;

    private NetworkHelper() {

    }

    public static NetworkHelper getInstance() {
        if (instance == null) {
            synchronized (NetworkHelper.class) {
                if (instance == null) {
                    instance = new NetworkHelper();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context, so this long-lived singleton holds no shorter-lived
        // context.
        this.context = context.getApplicationContext();
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Without the service no callback is registered, and getIpAddress then returns "" at its
        // first check.
        if (this.connectivityManager == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NetworkRequest request = new NetworkRequest.Builder()
                    .build();
            this.connectivityManager.requestNetwork(request, new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network net) {
                    // Each onAvailable overwrites the stored network, so when several networks are
                    // announced the last one wins.
                    NetworkHelper.this.network = net;
                }

                @Override
                public void onLost(Network net) {
                    // Only losing the stored network clears the field, so losing an older network
                    // leaves a newer one in place.
                    if (net.equals(NetworkHelper.this.network)) {
                        NetworkHelper.this.network = null;
                    }
                }

                @Override
                public void onUnavailable() {
                    // Clears any stored network when the request cannot be satisfied.
                    if (NetworkHelper.this.network != null) {
                        NetworkHelper.this.network = null;
                    }
                }
            });
        }
    }

    /**
     * 未联网时，返回“”
     */
    public String getIpAddress() {
        if (connectivityManager == null) {
            return "";
        }

        // Lollipop and later use the network stored by the callback; a null network or missing
        // link properties gives "".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (this.network == null) {
                return "";
            }
            LinkProperties properties = connectivityManager.getLinkProperties(this.network);
            if (properties == null) {
                return "";
            }

            List<LinkAddress> addresses = properties.getLinkAddresses();
            if (addresses.size() > 0) {
                // Returns the first non-loopback IPv4 address in link order; IPv6 entries are
                // skipped, so an IPv6-only network falls through to "".
                for (LinkAddress linkAddress : addresses) {
                    InetAddress inetAddress = linkAddress.getAddress();
                    if (inetAddress.isLoopbackAddress()) {
                        continue;
                    }
                    if (inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } else {

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    // A null WifiManager or WifiInfo falls through to the final "".
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    if (wifiManager != null) {
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        if (wifiInfo != null) {
                            // The Wi-Fi address is an int converted by CodecUtils. A disconnected
                            // Wi-Fi may report 0.
                            return CodecUtils.ipToString(wifiInfo.getIpAddress());
                        }
                    }
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // Walks every interface, not only the cellular one, and returns the first
                    // non-loopback IPv4 address found.
                    try {
                        Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                        while (en.hasMoreElements()) {
                            NetworkInterface nif = en.nextElement();
                            Enumeration<InetAddress> inet = nif.getInetAddresses();
                            while (inet.hasMoreElements()) {
                                InetAddress ip = inet.nextElement();
                                if (ip.isLoopbackAddress()) {
                                    continue;
                                }
                                if (ip instanceof Inet4Address) {
                                    return ip.getHostAddress();
                                }
                            }
                        }
                    } catch (SocketException ex) {
                        // The failure is queued as an sdk_exception log with level 550 and code
                        // 500, and the method then returns "".
                        LogManager.getInstance().logAsyncWithThrowable(550,
                                500, "sdk_exception", "get ip address failed", ex);
                    }
                }
            }
        }
        // Also reached for network types other than Wi-Fi and mobile, and when there is no active
        // network info.
        return "";
    }
}
