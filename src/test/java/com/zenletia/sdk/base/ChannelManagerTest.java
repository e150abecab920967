package com.zenletia.sdk.base;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelManagerTest {

    @Test
    public void changesAreNotifiedOnceWithOldAndNewValue() {
        final List<String> calls = new ArrayList<>();
        ChannelManager manager = new ChannelManager() {
            @Override
            public void initialize(Context context) {
            }

            @Override
            public void onTypeChanged(PushVendor oldType, PushVendor newType) {
                calls.add(oldType + ">" + newType);
            }

            @Override
            public void onStatusChanged(NetworkStatus oldStatus, NetworkStatus newStatus) {
                calls.add(oldStatus + ">" + newStatus);
            }
        };
        manager.setType(ChannelManager.PushVendor.NONE);
        manager.setType(ChannelManager.PushVendor.GOOGLE);
        manager.setType(ChannelManager.PushVendor.GOOGLE);
        manager.setStatus(ChannelManager.NetworkStatus.UNKNOWN);
        manager.setStatus(ChannelManager.NetworkStatus.OFFLINE);
        manager.setStatus(ChannelManager.NetworkStatus.OFFLINE);

        assertEquals("[NONE>GOOGLE, UNKNOWN>OFFLINE]", calls.toString());
        // PackageChecker picks its check by these ordinals
        assertEquals(0, ChannelManager.PushVendor.GOOGLE.ordinal());
        assertEquals(1, ChannelManager.PushVendor.HUAWEI.ordinal());
    }
}
