/*
 * Room database over the books, spec_cards and setting_cards tables at schema version 3. build
 * registers four migrations that step up and down between versions 1, 2 and 3, and each one shares
 * the caller's progress reporter. It also adds a creation callback that fills a fresh database
 * from the bundled database.json asset.
 */
package ru.calbelia.flowers.room;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import ru.calbelia.flowers.repository.model.Book;
import ru.calbelia.flowers.repository.model.SettingCard;
import ru.calbelia.flowers.repository.model.SpecCard;
import ru.calbelia.flowers.room.migration.BaseMigration;
import ru.calbelia.flowers.room.migration.Migration1To2;
import ru.calbelia.flowers.room.migration.Migration2To1;
import ru.calbelia.flowers.room.migration.Migration2To3;
import ru.calbelia.flowers.room.migration.Migration3To2;
import ru.calbelia.flowers.view.common.BaseProgress;

@Database(entities = {Book.class, SpecCard.class, SettingCard.class}, version = 3)
public abstract class AppDatabase extends RoomDatabase {
    public static final String NAME = "flowers.db";

    public abstract BookDao bookDao();

    /**
     * Registers the migrations and loads the bundled data when the database is first created.
     */
    public static AppDatabase build(Context context, BaseProgress progress) {
        // Room opens the file lazily, so neither the migrations nor the creation callback run
        // until the database is first used.
        return Room.databaseBuilder(context, AppDatabase.class, NAME)
                .addMigrations(new Migration1To2(context, progress), new Migration2To1(context, progress),
                        new Migration2To3(context, progress), new Migration3To2(context, progress))
                .addCallback(new Callback() {
                    @Override
                    public void onCreate(@NonNull SupportSQLiteDatabase db) {
                        // A failed load throws, so opening a new database fails instead of going
                        // on with empty tables; false is passed through to insert as is.
                        if (!BaseMigration.insert(context, db, progress, "database.json", false))
                            throw new IllegalStateException("Cannot load database.json");
                    }
                })
                .build();
    }
}
