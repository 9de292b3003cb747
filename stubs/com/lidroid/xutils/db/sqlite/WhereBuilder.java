// Stand-in written for this project: replaces xUtils 2's WHERE clause builder.
package com.lidroid.xutils.db.sqlite;

import java.util.Arrays;
import java.util.List;

/**
 * One "column op value" condition. The value is bound as an SQL parameter by DbUtils; a null
 * value is only allowed with "=" (IS NULL) and "!=" (IS NOT NULL).
 */
public class WhereBuilder {
    private static final List<String> OPS = Arrays.asList("=", "!=", "<", ">", "<=", ">=");

    private final String column;
    private final String op;
    private final Object value;

    private WhereBuilder(String column, String op, Object value) {
        this.column = column;
        this.op = op;
        this.value = value;
    }

    /** @throws IllegalArgumentException for an unknown op, or a null value with an op other than = or != */
    public static WhereBuilder b(String column, String op, Object value) {
        if (!OPS.contains(op)) {
            throw new IllegalArgumentException("unsupported operator: " + op);
        }
        if (value == null && !op.equals("=") && !op.equals("!=")) {
            throw new IllegalArgumentException("null value needs = or !=: " + op);
        }
        return new WhereBuilder(column, op, value);
    }

    public String getColumn() {
        return column;
    }

    public String getOp() {
        return op;
    }

    public Object getValue() {
        return value;
    }
}
