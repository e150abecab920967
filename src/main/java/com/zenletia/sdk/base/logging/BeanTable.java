/*
 * Maps a plain Java class onto one SQLite table by reflection and builds each SQL statement as a
 * string. The constructor turns every non-static int, long or String field into a Column, puts the
 * primary key at index 0 and the others after it, and writes each column's index into the matching
 * field of the `instance` object. Callers then name columns by those indexes in flat id/value
 * arrays, which appendWhere, buildUpdate and OrderBy resolve through toIndex and findColumn. Each
 * Column subclass renders its own SQL literals and copies cursor values into fresh beans in query.
 */
package com.zenletia.sdk.base.logging;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class BeanTable<T> {
    public Class<T> type;
    public String tableName;
    /**
     * Index 0 always holds the primary key column; the rest follow in the order getDeclaredFields
     * returned them.
     */
    public Column[] columns;
    /**
     * Its fields hold column indexes rather than data, e.g. a String field at column 3 holds "3",
     * so callers can pass instance.someField as a column id.
     */
    public T instance;
    public Logger logger;

    /**
     * Wraps one bean field; subclasses set sqlType and convert between the field, an SQL literal
     * and a cursor value.
     */
    public abstract static class Column {
        public Field field;
        public boolean primaryKey;
        public String columnName;
        public String sqlType;

        public Column(Field field, boolean primaryKey) {
            this.field = field;
            this.primaryKey = primaryKey;
            // Needed so private bean fields can be read and written by reflection.
            field.setAccessible(true);
            // The column name is the field name in upper snake case, e.g. userName becomes
            // USER_NAME.
            this.columnName = toSqlName(field.getName());
        }

        /**
         * Used by appendInInts to render each id.
         */
        public String intToString(int val) {
            return String.valueOf(val);
        }

        public String longToString(long val) {
            return String.valueOf(val);
        }

        public abstract String toSqlValue(Object o);

        public abstract String readSql(Object object);

        /**
         * Writes the column index into this field of the given object; the constructor uses it to
         * fill `instance`.
         */
        public abstract void assignId(Object object, int columnId);

        /**
         * columnId here is a cursor column position, not an index into `columns`.
         */
        public abstract void readValue(Object target, int columnId, Cursor cursor);

        public void appendName(StringBuilder builder) {
            builder.append('`').append(this.columnName).append('`');
        }

        /**
         * Produces e.g. 'ID' INTEGER PRIMARY KEY; createTable appends AUTOINCREMENT right after
         * this text, so PRIMARY KEY must stay last.
         */
        public void appendDefinition(final StringBuilder b) {
            b.append('\'').append(this.columnName).append('\'').append(' ').append(this.sqlType);
            if (primaryKey)
                b.append(" PRIMARY KEY");
        }

        /**
         * For WHERE clauses null becomes " IS NULL", because a comparison with = NULL is never
         * true in SQL.
         */
        private String values(Object o) {
            if (o == null)
                return " IS NULL";
            return "=" + toSqlValue(o);
        }

        /**
         * For SET clauses null becomes "=NULL", which stores a null.
         */
        private String valuesOrNull(Object value) {
            if (value == null)
                return "=NULL";
            return "=" + toSqlValue(value);
        }

        public void appendEquals(StringBuilder builder, Object value) {
            appendName(builder);
            builder.append(values(value));
        }

        public void appendEqualsOrNull(StringBuilder builder, Object value) {
            appendName(builder);
            builder.append(valuesOrNull(value));
        }

        /**
         * An empty or null array appends an empty IN list, which matches no row.
         */
        public void appendInInts(final StringBuilder b, int[] ids) {
            // For example ids {3, 5} on column ID give `ID` IN (3,5).
            if ((ids != null) && ids.length > 0) {
                appendName(b);
                b.append(" IN (").append(intToString(ids[0]));
                for (int i = 1; i < ids.length; i++) {
                    b.append(',').append(intToString(ids[i]));
                }
                b.append(')');
            } else {
                appendName(b);
                b.append(" IN ()");
            }
        }

        public void appendInLongs(final StringBuilder b, long[] ids) {
            if ((ids != null) && ids.length > 0) {
                appendName(b);
                b.append(" IN (").append(longToString(ids[0]));
                for (int i = 1; i < ids.length; i++) {
                    b.append(',').append(longToString(ids[i]));
                }
                b.append(')');
            } else {
                appendName(b);
                b.append(" IN ()");
            }
        }

        /**
         * Each value goes through toSqlValue, so text values are quoted and escaped.
         */
        public void appendInValues(final StringBuilder b, Object[] values) {
            if ((values != null) && (values.length > 0)) {
                appendName(b);
                b.append(" IN (").append(toSqlValue(values[0]));
                for (int i = 1; i < values.length; i++) {
                    b.append(',').append(toSqlValue(values[i]));
                }
                b.append(')');
            } else {
                appendName(b);
                b.append(" IN ()");
            }
        }
    }

    public static class IntColumn extends Column {
        public IntColumn(Field field, boolean primaryKey) {
            super(field, primaryKey);
            this.sqlType = "INTEGER";
        }

        @Override
        public String toSqlValue(Object o) {
            return String.valueOf(o);
        }

        @Override
        public String readSql(Object target) {
            try {
                return String.valueOf(this.field.getInt(target));
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void assignId(Object object, int columnId) {
            try {
                // The prototype int field receives the column index as is.
                this.field.setInt(object, columnId);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void readValue(Object target, int columnId, Cursor cursor) {
            int val = cursor.getInt(columnId);
            try {
                this.field.setInt(target, val);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static class LongColumn extends Column {
        public LongColumn(Field field, boolean primaryKey) {
            super(field, primaryKey);
            // A long primary key is declared INTEGER because SQLite only makes INTEGER PRIMARY KEY
            // an alias of the rowid, which AUTOINCREMENT requires.
            this.sqlType = primaryKey ? "INTEGER" : "BIGINT";
        }

        @Override
        public String toSqlValue(Object o) {
            return String.valueOf(o);
        }

        @Override
        public String readSql(Object target) {
            try {
                return String.valueOf(this.field.getLong(target));
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void assignId(Object object, int columnId) {
            try {
                // The int index is widened into the long field.
                this.field.setLong(object, columnId);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void readValue(Object target, int columnId, Cursor cursor) {
            long val = cursor.getLong(columnId);
            try {
                this.field.setLong(target, val);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static class TextColumn extends Column {
        public TextColumn(Field field, boolean primaryKey) {
            super(field, primaryKey);
            this.sqlType = "TEXT";
        }

        @Override
        public String toSqlValue(Object o) {
            // The cast throws ClassCastException for non-String values; null is rendered as the
            // keyword NULL by quoteSql.
            return quote((String) o);
        }

        @Override
        public String readSql(Object target) {
            try {
                return quote((String) this.field.get(target));
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void assignId(Object object, int columnId) {
            try {
                // The prototype String field gets the index as decimal text, which toIndex parses
                // back to an int.
                this.field.set(object, String.valueOf(columnId));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void readValue(Object target, int columnId, Cursor cursor) {
            String val = cursor.getString(columnId);
            try {
                this.field.set(target, val);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static class OrderBy {
        public Object[] columns;
        public String sortOrder;

        public OrderBy ascending() {
            // Only ascending can be set; with sortOrder left null no direction is written and
            // SQLite sorts ascending by default.
            sortOrder = "ASC";
            return this;
        }

        /**
         * Takes column ids in the same forms toIndex accepts.
         */
        public OrderBy orderBy(Object... columns) {
            this.columns = columns;
            return this;
        }

        /**
         * For example orderBy(0, 2).ascending() on columns ID and NAME appends " ORDER BY
         * `ID`,`NAME` ASC"; nothing is appended when no columns are set.
         */
        public void appendOrderBy(BeanTable table, StringBuilder builder) {
            if (columns != null && columns.length != 0) {
                builder.append(" ORDER BY ");
                columnOf(table, columns[0]).appendName(builder);
                for (int i = 1; i < columns.length; i++) {
                    builder.append(',');
                    columnOf(table, columns[i]).appendName(builder);
                }
                if (sortOrder != null) {
                    builder.append(' ').append(sortOrder);
                }
            }
        }
    }

    public static String quote(String val) {
        return quoteSql(val);
    }

    /**
     * The resolved index must lie within columns, otherwise an ArrayIndexOutOfBoundsException is
     * thrown.
     */
    private Column findColumn(Object columnId) {
        return columns[toIndex(columnId)];
    }

    public BeanTable(Class<T> clazz, String primaryKeyField) {
        this.type = clazz;
        // An empty or null primary key name defaults to "id".
        if (TextUtils.isEmpty(primaryKeyField))
            primaryKeyField = "id";

        Field[] fields = clazz.getDeclaredFields();
        // Static fields count toward this minimum, although they are skipped below.
        if (fields.length < 2)
            throw new IllegalArgumentException("No enough field:" + clazz);

        try {
            // Requires an accessible no-argument constructor; any failure is rethrown as a
            // RuntimeException.
            instance = clazz.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        Column columnPk = null;
        ArrayList<Column> list = new ArrayList<>(fields.length);
        for (Field field : fields) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }

            if (columnPk == null && TextUtils.equals(primaryKeyField, field.getName())) {
                columnPk = createColumn(field, true);
            } else {
                // Fields of unsupported types make createColumn throw, which aborts construction.
                list.add(createColumn(field, false));
            }
        }

        if (columnPk == null)
            throw new IllegalArgumentException("Not primary field.");

        // One extra slot reserves index 0 for the primary key.
        columns = new Column[list.size() + 1];
        columns[0] = columnPk;
        columnPk.assignId(instance, 0);
        for (int i = 0; i < list.size(); i++) {
            Column item = list.get(i);
            columns[i + 1] = item;

            item.assignId(instance, i + 1);
        }
        this.tableName = toSqlName(clazz.getSimpleName());
        this.logger = new Logger("BeanTable|" + clazz.getSimpleName());
    }

    /**
     * Splits before the start of each run of capitals, e.g. "userName" gives "USER_NAME",
     * "LogEntry" gives "LOG_ENTRY", and a run such as "HTTPCode" stays one word, "HTTPCODE".
     */
    public static String toUpperSnake(String camel) {
        ArrayList<Integer> indexes = new ArrayList<>(3);
        boolean inCaps = false;
        for (int i = 0; i < camel.length(); i++) {
            char ch = camel.charAt(i);
            boolean isCaps = Character.isUpperCase(ch);
            if (inCaps) {
                if (!isCaps) {
                    inCaps = false;
                }
            } else {
                if (isCaps) {
                    inCaps = true;
                    indexes.add(i);
                }
            }
        }

        StringBuilder snake = new StringBuilder();
        int start = 0;
        for (int index : indexes) {
            // Skips an empty segment when the name starts with a capital.
            if (index - start > 0) {
                String s = camel.substring(start, index).toUpperCase();
                snake.append(s).append("_");
            }
            start = index;
        }
        // The text from the last split point to the end is always appended.
        snake.append(camel.substring(start).toUpperCase());
        return snake.toString();
    }

    public static String toSqlName(String classOrField) {
        return toUpperSnake(classOrField);
    }

    /**
     * Long ids are narrowed to int, and String ids must parse as integers or a
     * NumberFormatException is thrown.
     */
    public static int toIndex(Object columnId) {
        if (columnId instanceof Integer)
            return (Integer) columnId;
        if (columnId instanceof Long)
            return (int) (long) (Long) columnId;
        if (columnId instanceof String)
            return Integer.parseInt((String) columnId);

        throw new IllegalArgumentException("Unsupported columnId:" + columnId);
    }

    public static Column columnOf(BeanTable table, Object columnId) {
        return table.findColumn(columnId);
    }

    /**
     * Only primitive int and long and String are mapped; boxed types such as Integer throw
     * IllegalArgumentException.
     */
    public static Column createColumn(Field field, boolean primaryKey) {
        Class<?> type = field.getType();
        if (type == int.class)
            return new IntColumn(field, primaryKey);

        if (type == long.class)
            return new LongColumn(field, primaryKey);

        if (type == String.class)
            return new TextColumn(field, primaryKey);

        throw new IllegalArgumentException("Unsupported field type:" + type);
    }

    /**
     * Doubles embedded single quotes and wraps the result, e.g. O'Neil becomes 'O''Neil'; null
     * becomes the unquoted keyword NULL.
     */
    static public String quoteSql(String val) {
        if (val == null)
            return "NULL";
        if (val.length() == 0)
            return "''";

        final StringBuilder builder = new StringBuilder(val.replace("'", "''"));
        builder.insert(0, '\'');
        builder.append('\'');
        return builder.toString();
    }

    /**
     * The array holds column id and value pairs; it needs at least one pair and an even length, or
     * reading index i + 1 fails.
     */
    private StringBuilder buildUpdate(Object[] columnIdsAndValues) {
        StringBuilder builder = new StringBuilder("UPDATE `");
        builder.append(tableName);
        builder.append("` SET ");

        Column column = findColumn(columnIdsAndValues[0]);
        final Object value = columnIdsAndValues[1];
        // A null value writes =NULL, so the column is set to null.
        column.appendEqualsOrNull(builder, value);

        for (int i = 2; i < columnIdsAndValues.length; i += 2) {
            builder.append(',');
            Column col = findColumn(columnIdsAndValues[i]);
            Object v2 = columnIdsAndValues[i + 1];
            col.appendEqualsOrNull(builder, v2);
        }
        return builder;
    }

    public long insert(SQLiteDatabase db, T bean) {
        return insert(db, bean, false);
    }

    /**
     * With includePrimaryKey false the key column is left out, so SQLite assigns it; the name list
     * and the value list walk columns in the same order.
     */
    public long insert(SQLiteDatabase db, T bean, boolean includePrimaryKey) {
        StringBuilder builder = new StringBuilder("INSERT INTO `");
        builder.append(tableName);
        builder.append("`(");
        (includePrimaryKey ? columns[0] : columns[1]).appendName(builder);
        for (int i = includePrimaryKey ? 1 : 2; i < columns.length; i++) {
            builder.append(',');
            Column column = columns[i];
            column.appendName(builder);
        }
        builder.append(") VALUES(");
        builder.append((includePrimaryKey ? columns[0] : columns[1]).readSql(bean));
        for (int i = includePrimaryKey ? 1 : 2; i < columns.length; i++) {
            builder.append(',');
            Column column = columns[i];
            builder.append(column.readSql(bean));
        }
        builder.append(")");
        final String sql = builder.toString();
        db.execSQL(sql);
        logger.log("execSql: " + sql);
        // LAST_INSERT_ROWID is per connection, so it reports the row just inserted through db; the
        // FROM clause yields that value once per table row, and moveToFirst reads the first.
        String sql2 = String.format("SELECT LAST_INSERT_ROWID() FROM `%s`", tableName);
        Cursor cursor = db.rawQuery(sql2, null);
        cursor.moveToFirst();
        long lastId = cursor.getLong(0);
        cursor.close();
        return lastId;
    }

    /**
     * The operator is inserted verbatim, e.g. compare(">", 5) on column ID renders `ID` > 5.
     */
    public Condition compare(final String operator, final Object value) {
        return new Condition() {
            @Override
            public void appendTo(StringBuilder builder, Column column) {
                column.appendName(builder);
                String val = column.toSqlValue(value);
                builder.append(' ').append(operator).append(' ').append(val);
            }
        };
    }

    public interface Condition {
        void appendTo(StringBuilder builder, Column column);
    }

    /**
     * A null or empty array adds no WHERE clause, so the statement applies to every row.
     */
    private void appendWhere(final StringBuilder builder, final Object[] columnIdsAndValues) {
        if (columnIdsAndValues == null || columnIdsAndValues.length <= 0) {
            return;
        }

        builder.append(" WHERE ");
        appendCondition(builder, columnIdsAndValues, 0);
        for (int i = 2; i < columnIdsAndValues.length; i += 2) {
            builder.append(" AND ");
            appendCondition(builder, columnIdsAndValues, i);
        }
    }

    private void appendCondition(StringBuilder builder, Object[] columnIdsAndValues, int offset) {
        Column column = findColumn(columnIdsAndValues[offset]);
        Object value = columnIdsAndValues[offset + 1];
        // Value types are checked in this order: a Condition renders itself, arrays become IN
        // lists, and anything else, including null, becomes an equality or IS NULL test.
        if (value instanceof Condition) {
            ((Condition) value).appendTo(builder, column);
        } else if (value instanceof Object[]) {
            column.appendInValues(builder, (Object[]) value);
        } else if (value instanceof long[]) {
            column.appendInLongs(builder, (long[]) value);
        } else if (value instanceof int[]) {
            column.appendInInts(builder, (int[]) value);
        } else {
            column.appendEquals(builder, value);
        }
    }

    /**
     * Looks up each column's cursor position by name once per query; a name the cursor lacks gives
     * -1.
     */
    private int[] columnIndexes(Cursor cursor, Column[] columns) {
        int[] indexes = new int[columns.length];
        for (int i = 0; i < columns.length; i++) {
            Column column = columns[i];
            indexes[i] = cursor.getColumnIndex(column.columnName);
        }
        return indexes;
    }

    /**
     * Example: query(db, 10, 0, 2, "abc") with column 2 named NAME runs SELECT * FROM `T` WHERE
     * `NAME`='abc' LIMIT 10.
     */
    public List<T> query(SQLiteDatabase db, int limit, int offset, Object... columnIdsAndValues) {
        return query(db, null, limit, offset, columnIdsAndValues);
    }

    public List<T> query(SQLiteDatabase db, OrderBy orderBy, int limit, int offset, Object... columnIdsAndValues) {
        StringBuilder builder = new StringBuilder("SELECT * FROM `");
        builder.append(tableName);
        builder.append("` ");

        appendWhere(builder, columnIdsAndValues);
        if (orderBy != null) {
            orderBy.appendOrderBy(this, builder);
        }

        // A limit or offset of zero or less leaves that clause out.
        if (limit > 0) {
            builder.append(" LIMIT ").append(limit);
        }

        if (offset > 0) {
            builder.append(" OFFSET ").append(offset);
        }


        final String sql = builder.toString();
        Cursor cursor = db.rawQuery(sql, null);
        logger.log("rawQuery: " + sql);
        if (cursor != null) {
            try {
                // Returns null, not an empty list, when no row matches; an exception while reading
                // is printed and also ends in null after the cursor is closed.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    ArrayList<T> array = new ArrayList<>(cursor.getCount());
                    int[] columnIndexes = columnIndexes(cursor, columns);
                    do {
                        // Each row gets a fresh bean from the no-argument constructor, and every
                        // column is copied into it.
                        T bean = type.newInstance();
                        for (int i = 0; i < columns.length; i++) {
                            Column column = columns[i];
                            int indexColumn = columnIndexes[i];
                            column.readValue(bean, indexColumn, cursor);
                        }
                        array.add(bean);
                    } while (cursor.moveToNext());
                    return array;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return null;
    }


    public void createTable(SQLiteDatabase db, boolean primaryKeyAutoIncrement) {
        StringBuilder builder = new StringBuilder("CREATE TABLE '");
        builder.append(tableName);
        builder.append("'(");

        columns[0].appendDefinition(builder);
        // AUTOINCREMENT lands directly after the primary key definition of column 0.
        if (primaryKeyAutoIncrement) {
            builder.append(" AUTOINCREMENT");
        }
        for (int i = 1; i < columns.length; i++) {
            builder.append(',');
            Column column = columns[i];
            column.appendDefinition(builder);
        }
        builder.append(")");
        final String sql = builder.toString();

        logger.log("execSql: " + sql);

        db.execSQL(sql);
    }

    /**
     * Conditions use the same id/value pairs as query; none at all deletes every row.
     */
    public void delete(SQLiteDatabase db, Object... columnIdsAndValues) {
        StringBuilder builder = new StringBuilder(("DELETE FROM `"));
        builder.append(tableName);
        builder.append("` ");

        appendWhere(builder, columnIdsAndValues);

        final String sql = builder.toString();
        db.execSQL(sql);

        logger.log("execSql: " + sql);
    }

    /**
     * Example: update(db, 7, 2, "x") with columns ID and NAME runs UPDATE `T` SET `NAME`='x' WHERE
     * `ID`=7; a null primaryKeyValue renders =NULL, which matches no row.
     */
    public void update(SQLiteDatabase db, Object primaryKeyValue, Object... columnIdsAndValues) {
        if (columnIdsAndValues == null || columnIdsAndValues.length == 0) {
            throw new IllegalArgumentException("Need values");
        }

        StringBuilder builder = buildUpdate(columnIdsAndValues);
        builder.append(" WHERE ");
        Column column = columns[0];
        column.appendEqualsOrNull(builder, primaryKeyValue);
        final String sql = builder.toString();
        db.execSQL(sql);
        logger.log("execSql: " + sql);
    }
}
