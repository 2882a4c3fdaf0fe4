// Stand-in for Alibaba Cloud's HTTP DNS resolver (DNSResolver), written for this project: it asks
// the system resolver (InetAddress); the account, speed test, cache and preload settings have no
// effect.
package com.alibaba.pdns;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class DNSResolver {
    private static final DNSResolver INSTANCE = new DNSResolver();

    public static void Init(Context context, String accountId) {
    }

    public static void setEnableSpeedTest(boolean enable) {
    }

    public static void setMaxTtlCache(int maxTtlSeconds) {
    }

    public static DNSResolver getInstance() {
        return INSTANCE;
    }

    public void preLoadDomains(String[] domains) {
    }

    /** The host's first IPv4 address, or null when it has none or cannot be resolved. */
    public String getIPV4ByHost(String host) {
        try {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                if (address instanceof Inet4Address) {
                    return address.getHostAddress();
                }
            }
        } catch (UnknownHostException ignored) {
            // Reported as null, as for a host with no record.
        }
        return null;
    }
}
