/*
 * Robolectric tests that build the real database from the bundled data and run it through
 * migrations. Each test opens it with build, and the writable handle triggers creation or
 * migration. The After step closes whichever instance is current. Downgrades run by calling
 * migration objects directly. An upgrade is staged by downgrading, editing rows, stamping version
 * 2 and reopening.
 */
package ru.calbelia.flowers.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.database.Cursor;
import android.widget.ProgressBar;

import androidx.preference.PreferenceManager;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.calbelia.flowers.room.migration.BaseMigration;
import ru.calbelia.flowers.room.migration.Migration2To1;
import ru.calbelia.flowers.room.migration.Migration3To2;
import ru.calbelia.flowers.view.common.BaseProgress;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {
    /**
     * The favourite flag of one bundled species, read to check that favourites survive each
     * migration.
     */
    private static final String FAVOURITE = "SELECT favoriteId FROM spec_cards WHERE latin = 'Campanula patula'";

    private final Context context = ApplicationProvider.getApplicationContext();
    private final BaseProgress progress = new BaseProgress(new ProgressBar(context));
    private AppDatabase database;

    @After
    public void close() {
        database.close();
    }

    private SupportSQLiteDatabase open() {
        database = AppDatabase.build(context, progress);
        // getWritableDatabase makes Room open the file now, running onCreate or the migrations
        // here instead of at the first DAO call.
        return database.getOpenHelper().getWritableDatabase();
    }

    private static String value(SupportSQLiteDatabase db, String sql) {
        try (Cursor cursor = db.query(sql)) {
            // Gives the first column of the first row as text, or null when there are no rows;
            // counts come back as strings such as "11".
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Test
    public void newDatabaseHoldsTheBundledRows() {
        SupportSQLiteDatabase db = open();
        assertEquals("11", value(db, "SELECT count(*) FROM books"));
        assertEquals("Определитель", value(db, "SELECT shortText FROM books WHERE deepLink = 'flowers://search_card'"));
        assertEquals("2", value(db, "SELECT count(*) FROM spec_cards"));
        assertEquals("1", value(db, "SELECT count(*) FROM setting_cards"));
    }

    @Test
    public void upgradeFrom2To3KeepsFavouriteAndSettingsWithThePreferenceWinning() {
        SupportSQLiteDatabase db = open();
        // Takes the fresh version-3 database down to version 2, so the reopened database has to
        // upgrade from 2 to 3.
        new Migration3To2(context, progress).migrate(db);
        db.execSQL("UPDATE spec_cards SET favoriteId = 1 WHERE latin = 'Campanula patula'");
        db.execSQL("UPDATE books SET textURL = '20' WHERE shortText = 'common_font_size_key'");
        db.execSQL("UPDATE books SET textURL = '5' WHERE shortText = 'quiz_number_key'");
        // Removing book 1 checks that the upgrade brings back the bundled rows; the count of 11
        // later shows it.
        db.execSQL("DELETE FROM books WHERE id = 1");
        // Stamping version 2 on the file is what makes the next open run the 2-to-3 upgrade.
        db.setVersion(2);
        database.close();
        // commit writes synchronously, so the preference value 15 is in place before the reopen.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("quiz_number_key", "15").commit();

        db = open();
        assertEquals(3, db.getVersion());
        assertEquals("1", value(db, FAVOURITE));
        assertEquals("20", value(db, "SELECT textURL FROM books WHERE shortText = 'common_font_size_key'"));
        // The preference value 15 wins over the database's 5, while font size, which has no
        // preference, keeps its database value 20.
        assertEquals("15", value(db, "SELECT textURL FROM books WHERE shortText = 'quiz_number_key'"));
        // quiz_image_key, which the test leaves alone, comes through as 1.
        assertEquals("1", value(db, "SELECT textURL FROM books WHERE shortText = 'quiz_image_key'"));
        assertEquals("11", value(db, "SELECT count(*) FROM books"));
    }

    @Test
    public void downgradesKeepTheFavourite() {
        SupportSQLiteDatabase db = open();
        db.execSQL("UPDATE spec_cards SET favoriteId = 1 WHERE latin = 'Campanula patula'");
        db.execSQL("DELETE FROM books WHERE id = 1");

        new Migration3To2(context, progress).migrate(db);
        assertEquals("1", value(db, FAVOURITE));
        // The count of 11 shows that going down to 2 restored the deleted book.
        assertEquals("11", value(db, "SELECT count(*) FROM books"));

        new Migration2To1(context, progress).migrate(db);
        assertEquals("1", value(db, FAVOURITE));
        // A species that was never marked stays 0, so the downgrade marks no others.
        assertEquals("0", value(db, "SELECT favoriteId FROM spec_cards WHERE latin = 'Matricaria chamomilla'"));
    }

    @Test
    public void migrationWithoutEndSchemaRollsBack() {
        SupportSQLiteDatabase db = open();
        db.execSQL("UPDATE books SET shortText = 'Своё' WHERE id = 6");

        // A step from 3 to 4 must throw IllegalStateException; the checks after it show that the
        // edited book 6 and all 11 rows are unchanged.
        assertThrows(IllegalStateException.class, () -> new BaseMigration(context, progress, 3, 4).migrate(db));
        assertEquals("Своё", value(db, "SELECT shortText FROM books WHERE id = 6"));
        assertEquals("11", value(db, "SELECT count(*) FROM books"));
    }
}
