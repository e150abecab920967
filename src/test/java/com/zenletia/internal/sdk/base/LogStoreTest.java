/*
 * Checks that LogStore sorts inserted logs into level bands, returns each band ordered by level,
 * and deletes rows by the ids that insertLog returned.
 */
package com.zenletia.internal.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zenletia.sdk.base.bean.LogData;
import com.zenletia.sdk.base.db.DatabaseRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogStoreTest {

    @Test
    public void levelBandsAreSortedAndDeletedById() {
        // The registry is given a context and the store is registered before the first insert.
        DatabaseRegistry.getInstance().init(RuntimeEnvironment.getApplication());
        DatabaseRegistry.getInstance().register(LogStore.getInstance());
        LogStore store = LogStore.getInstance();
        long[] ids = new long[5];
        int[] levels = {600, 499, 1000, 500, 0};
        for (int i = 0; i < levels.length; i++) {
            LogData log = new LogData();
            log.content = "{}";
            log.level = levels[i];
            ids[i] = store.insertLog(log);
        }

        // Only 2 rows come back although 50 were allowed, so the argument is an upper limit.
        // Levels 0 and 499 fall in the low band, in ascending order.
        List<LogData> low = store.queryLowLevel(50);
        assertEquals(2, low.size());
        assertEquals(0, low.get(0).level);
        assertEquals(499, low.get(1).level);
        List<LogData> mid = store.queryMidLevel(1);
        assertEquals(1, mid.size());
        assertEquals(500, mid.get(0).level);
        // The mid row's id is the one insertLog returned for level 500.
        assertEquals(ids[3], mid.get(0).id);

        store.deleteLogs(new long[]{ids[1], ids[4]});
        // With both low rows deleted, queryLowLevel returns null, not an empty list. The mid band
        // then holds 500 and 600, so level 1000 lies outside it.
        assertNull(store.queryLowLevel(50));
        assertEquals(2, store.queryMidLevel(50).size());
    }
}
