/*
 * Room entity for the spec_cards table, with one row per species holding its name, Latin name,
 * favourite flag and display order.
 */
package ru.calbelia.flowers.repository.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A species; favoriteId is 1 for a favourite.
 */
@Entity(tableName = "spec_cards")
public class SpecCard {
    @PrimaryKey
    public long id;
    public String name;
    public String latin;
    public long favoriteId;
    /**
     * order is an SQL word, so queries must quote it in backquotes.
     */
    public int order;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLatin() {
        return latin;
    }

    public void setLatin(String latin) {
        this.latin = latin;
    }
}
