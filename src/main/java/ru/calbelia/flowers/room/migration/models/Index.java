/*
 * One index of an exported schema table, kept only as its creation SQL.
 */
package ru.calbelia.flowers.room.migration.models;

public class Index {
    private String createSql;

    public String getCreateSql() {
        return createSql;
    }
}
