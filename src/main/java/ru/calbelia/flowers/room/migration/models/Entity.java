package ru.calbelia.flowers.room.migration.models;

import java.util.List;

/**
 * One table of an exported schema; its SQL names the table as `${TABLE_NAME}`.
 */
public class Entity {
    private String tableName;
    private String createSql;
    private List<Index> indices;

    public String getTableName() {
        return tableName;
    }

    public String getCreateSql() {
        return createSql;
    }

    /**
     * Index SQL is kept apart from createSql, so a table rebuilt from createSql alone has no
     * indices.
     */
    public List<Index> getIndices() {
        return indices;
    }
}
