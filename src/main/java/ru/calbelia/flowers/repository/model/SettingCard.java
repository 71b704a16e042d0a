package ru.calbelia.flowers.repository.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A settings screen; its values are the books whose settingId is this id.
 */
@Entity(tableName = "setting_cards")
public class SettingCard {
    /**
     * Not generated: the id comes with the bundled rows and is what books' settingId refers to.
     */
    @PrimaryKey
    public long id;
    public int order;
}
