package com.zenletia.sdk.base;

import android.content.Context;

import com.zenletia.internal.sdk.base.PackageChecker;

/**
 * The store channel of the package and whether its listing is online.
 */
public abstract class ChannelManager {

    private static ChannelManager instance;

    /**
     * Defaults are NONE and UNKNOWN, so the first set to another value fires the change hook.
     */
    private PushVendor type = PushVendor.NONE;
    private NetworkStatus status = NetworkStatus.UNKNOWN;

    public static synchronized ChannelManager getInstance() {
        if (instance == null) {
            instance = new PackageChecker();
        }
        return instance;
    }

    public abstract void initialize(Context context);

    public PushVendor getType() {
        return type;
    }

    public void setType(PushVendor type) {
        PushVendor old = this.type;
        this.type = type;
        // The hook runs only on a real change, after the new value is stored, so getType inside it
        // already returns the new type.
        if (old != type) {
            onTypeChanged(old, type);
        }
    }

    public NetworkStatus getStatus() {
        return status;
    }

    public void setStatus(NetworkStatus status) {
        NetworkStatus old = this.status;
        this.status = status;
        // Same rule as setType: setting the current status again fires no callback.
        if (old != status) {
            onStatusChanged(old, status);
        }
    }

    public void onTypeChanged(PushVendor oldType, PushVendor newType) {
    }

    public void onStatusChanged(NetworkStatus oldStatus, NetworkStatus newStatus) {
    }

    /**
     * PackageChecker dispatches on the ordinal: GOOGLE (0) checks the Play listing, HUAWEI (1) has
     * no check, NONE (the default) only resets the status.
     */
    public enum PushVendor {
        GOOGLE,
        HUAWEI,
        NONE
    }

    public enum NetworkStatus {
        UNKNOWN,
        ONLINE,
        OFFLINE
    }
}
