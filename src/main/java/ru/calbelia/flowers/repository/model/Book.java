package ru.calbelia.flowers.repository.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One button of a book screen: the home screen's (homeId), a species' (specId) or a setting
 * (settingId, with the setting's key in shortText and its value in textURL).
 */
@Entity(tableName = "books")
public class Book {
    /**
     * Not generated: ids come with the bundled rows.
     */
    @PrimaryKey
    public long id;
    public String shortText;
    public String textURL;
    public String deepLink;
    /**
     * Stored as an int; isDemo treats any nonzero value as true.
     */
    public int demo;
    public long homeId;
    public long specId;
    public long settingId;
    /**
     * order is an SQL word, so queries must quote it as `order`.
     */
    public int order;

    public void setId(long id) {
        this.id = id;
    }

    public String getShortText() {
        return shortText;
    }

    public void setShortText(String shortText) {
        this.shortText = shortText;
    }

    public String getTextURL() {
        return textURL;
    }

    public void setTextURL(String textURL) {
        this.textURL = textURL;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public boolean isDemo() {
        return demo != 0;
    }
}
