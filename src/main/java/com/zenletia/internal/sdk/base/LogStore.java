/*
 * Keeps log records in a SQLite database named "log" at schema version 1, through one shared
 * instance and one bean-mapped LogData table. Each write, read and delete wraps its table call in
 * a task handed to the base class executor. The table is created from onCreate, or from onUpgrade
 * when the stored version is below 1. The two query methods split records by level into a band
 * from 0 to below 500 and a band from 500 to below 1000, and each returns its band sorted by level
 * ascending.
 */
package com.zenletia.internal.sdk.base;

import android.database.sqlite.SQLiteDatabase;

import com.zenletia.sdk.base.bean.LogData;
import com.zenletia.sdk.base.db.BaseDatabase;
import com.zenletia.sdk.base.db.DbExecutor;
import com.zenletia.sdk.base.logging.BeanTable;

import java.util.List;

/**
 * 调试日志/日志
 */
public class LogStore extends BaseDatabase
{
    public static LogStore instance;

    /**
     * Maps LogData fields to columns; its instance field supplies the column references used in
     * the order and filter clauses below.
     */
    public BeanTable<LogData> table = new BeanTable<>(LogData.class, null);

    public LogStore()
    {
        super("log", 1);
    }

    /**
     * Creates the store on the first call; the second null check inside the lock stops a thread
     * that was waiting on the lock from building another one.
     */
    public static LogStore getInstance()
    {
        if (instance == null)
        {
            synchronized (LogStore.class)
            {
                if (instance == null)
                {
                    instance = new LogStore();
                }
            }
        }
        return instance;
    }

    private void createTable(SQLiteDatabase db)
    {
        // Runs on the database handed in by onCreate or onUpgrade rather than on one fetched
        // through the executor.
        this.getExecutor().execute(db, new DbExecutor.Task<Void>()
        {
            @Override
            public Void run(SQLiteDatabase db)
            {
                table.createTable(db, true);
                return null;
            }
        });
    }

    public long insertLog(final LogData logData)
    {
        return this.getExecutor().write(new DbExecutor.Task<Long>()
        {
            @Override
            public Long run(SQLiteDatabase db)
            {
                return table.insert(db, logData);
            }
        });
    }

    public List<LogData> queryLowLevel(final int limit)
    {
        // The filter pairs the level column with a comparison twice, so records match 0 <= level <
        // 500; a record of level 500 goes to queryMidLevel instead. At most limit rows come back,
        // lowest level first.
        return this.getExecutor().read(new DbExecutor.Task<List<LogData>>()
        {
            @Override
            public List<LogData> run(SQLiteDatabase db)
            {
                //noinspection UnnecessaryLocalVariable
                List<LogData> results = table.query(db, new BeanTable.OrderBy()
                                .orderBy(table.instance.level).ascending(),
                        limit, 0, new Object[]{
                                table.instance.level, table.compare(">=", 0),
                                table.instance.level, table.compare("<", 500)
                        });
                return results;
            }
        });
    }

    public List<LogData> queryMidLevel(final int limit)
    {
        return this.getExecutor().read(new DbExecutor.Task<List<LogData>>()
        {
            @Override
            public List<LogData> run(SQLiteDatabase db)
            {
                // Same shape as queryLowLevel with bounds 500 <= level < 1000, so a record with a
                // level of 1000 or above is returned by neither query.
                List<LogData> logs = table.query(db, new BeanTable.OrderBy()
                                .orderBy(table.instance.level).ascending(),
                        limit, 0, new Object[]{
                                table.instance.level, table.compare(">=", 500),
                                table.instance.level, table.compare("<", 1000)
                        });
                return logs;
            }
        });
    }

    public void deleteLogs(final long[] ids)
    {
        this.getExecutor().execute(new DbExecutor.Task<Void>()
        {
            @Override
            public Void run(SQLiteDatabase db)
            {
                // Passes the id column together with the whole ids array as a single condition.
                table.delete(db, new Object[]{table.instance.id, ids});
                return null;
            }
        });
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        super.onCreate(db);
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        super.onUpgrade(db, oldVersion, newVersion);
        // Version 1 is the first schema, so only an upgrade from below it needs the table; any
        // other upgrade does nothing here beyond the base class call.
        if (oldVersion < 1)
        {
            createTable(db);
        }
    }
}
