// Stand-in written for this project: replaces xUtils 2's query selector.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/** Describes a query on one entity class: an optional condition and ORDER BY columns. */
public class Selector {
    private final Class<?> entityType;
    private WhereBuilder where;
    private final List<String> orderColumns = new ArrayList<>();
    private final List<Boolean> orderDesc = new ArrayList<>();

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /** Replaces any earlier condition. */
    public Selector where(WhereBuilder where) {
        this.where = where;
        return this;
    }

    /** Adds an ORDER BY column; later calls sort after earlier ones. */
    public Selector orderBy(String column, boolean desc) {
        orderColumns.add(column);
        orderDesc.add(desc);
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public WhereBuilder getWhere() {
        return where;
    }

    public List<String> getOrderColumns() {
        return orderColumns;
    }

    public List<Boolean> getOrderDesc() {
        return orderDesc;
    }
}
