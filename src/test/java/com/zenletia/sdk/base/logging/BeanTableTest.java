/*
 * Checks that BeanTable maps HttpApiCache by reflection onto an in-memory SQLite table. It covers
 * the upper-case table and column names, and a template instance whose fields serve as column
 * handles in query, update and delete. It also round-trips rows through insert, query, update and
 * delete.
 */
package com.zenletia.sdk.base.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import com.zenletia.sdk.base.bean.HttpApiCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BeanTableTest {

    @Test
    public void beanFieldsMapToColumnsAndBack() {
        BeanTable<HttpApiCache> table = new BeanTable<>(HttpApiCache.class, null);
        assertEquals("HTTP_API_CACHE", table.tableName);
        assertEquals("ASSET_NAME", table.columns[3].columnName);
        // The template instance's field values are what later calls pass to name a column, so the
        // test pins them exactly.
        assertEquals(0L, table.instance.id);
        assertEquals("1", table.instance.mainKey);
        assertEquals(4, table.instance.version);

        // Passing null here creates an in-memory database that lasts only for this test.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        table.createTable(db, true);
        HttpApiCache row = new HttpApiCache();
        row.mainKey = "GET u";
        // The apostrophe checks that values are passed safely into SQL rather than breaking the
        // statement.
        row.assetName = "it's";
        row.version = 3;
        row.data = "d";
        // 1L << 40 (1099511627776) is beyond int range, so this checks that the long column keeps
        // all its bits.
        row.creTime = 1L << 40;
        long id = table.insert(db, row);

        // Columns and values come in pairs. A null value for extKey must still match the row
        // stored with a null extKey.
        List<HttpApiCache> found = table.query(db, 1, 0, table.instance.mainKey, "GET u",
                table.instance.extKey, null, table.instance.assetName, "it's");
        HttpApiCache back = found.get(0);
        assertEquals(id, back.id);
        assertNull(back.extKey);
        assertEquals(3, back.version);
        assertEquals(1L << 40, back.creTime);

        // Setting data to null checks that update writes nulls as well as values.
        table.update(db, id, table.instance.version, 5, table.instance.data, null);
        // compare builds a non-equality condition; version 5 satisfies "> 4".
        back = table.query(db, 0, 0, table.instance.version, table.compare(">", 4)).get(0);
        assertEquals(5, back.version);
        assertNull(back.data);

        // an empty id list matches no row
        table.delete(db, table.instance.id, new long[0]);
        assertNull(table.query(db, 0, 0, table.instance.id, new Object[0]));
        assertEquals(1, table.query(db, 0, 0).size());
        table.delete(db, table.instance.id, new long[]{id});
        assertNull(table.query(db, 0, 0));
    }
}
