/*
 * Gson model of an exported schema file; the table list is reached through the nested database
 * object.
 */
package ru.calbelia.flowers.room.migration.models;

import java.util.List;

/**
 * A schema exported by Room (schemas/N.json).
 */
public class Schema {
    private Database database;

    public Database getDatabase() {
        return database;
    }

    public static class Database {
        private List<Entity> entities;

        public List<Entity> getEntities() {
            return entities;
        }
    }
}
