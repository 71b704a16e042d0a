/*
 * Carries selected setting values across the rebuild. extract runs on the old database: it takes
 * the first setting_cards row by order and picks that setting's books rows whose shortText is the
 * font-size key or matches the quiz number or image patterns. For each one it stores the key with
 * a value from default SharedPreferences, falling back to the row's textURL. insert runs on the
 * new database and writes each stored value into textURL of the books row with the same shortText.
 * The inherited list is the only state shared by the two calls.
 */
package ru.calbelia.flowers.room.migration.update;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.calbelia.flowers.repository.model.Book;
import ru.calbelia.flowers.room.migration.models.Entity;

import timber.log.Timber;

public class TableUpdateSettings extends BaseTableUpdate<Book>
        implements BaseTableUpdate.Updates {

    private static final String TABLE_NAME = "setting_cards";
    private static final String TABLE_BOOKS = "books";

    private static final String COLUMN_ID = "id";
    private static final String COLUMN_KEY = "shortText";
    private static final String COLUMN_VALUE = "textURL";

    private static final String WHERE_UPDATE = "`id` = ?";

    /**
     * When true, a value saved in the default SharedPreferences under the same key wins over the
     * database value; when false, prefs stays null and the database value is kept.
     */
    private static final boolean EXTRACT_FROM_PREFS = true;

    private static final String QUERY_CARD_EXTRACT = "SELECT * FROM setting_cards ORDER BY `order`";
    /**
     * The quoted '?' is not a bound parameter: extract replaces it as text with the setting id, so
     * a settingId of 7 gives `settingId` = '7'. In LIKE, '_' matches any one character and '%' any
     * run of characters.
     */
    private static final String QUERY_BOOKS_EXTRACT = "SELECT * FROM books WHERE `settingId` = '?' " +
            "AND  (`shortText` = 'common_font_size_key' " +
            "OR `shortText` LIKE 'quiz_%number%_key' " +
            "OR `shortText` LIKE 'quiz_%image%_key') ORDER BY `order`";

    private static final String QUERY_INSERT = "SELECT id,shortText,textURL " +
            "FROM books WHERE `shortText` = ?";

    public TableUpdateSettings() {
        super(TABLE_NAME);
    }

    /**
     * Returns true only if every stored book was found by key and updated; an empty list returns
     * false. A failing book sets result to false, but the loop still goes on with the rest.
     */
    @Override
    public boolean insert(@NonNull SupportSQLiteDatabase database) {
        try {
            if (null == list || list.isEmpty() || null == database)
                return false;

            boolean result = true;

            for (Book book : list) {
                if (null == book ||
                        TextUtils.isEmpty(book.getShortText()) ||
                        TextUtils.isEmpty(book.getTextURL())) {
                    result = false;
                    continue;
                }
                Cursor cursor = database.query(QUERY_INSERT, new Object[]{book.getShortText()});

                if (cursor.getCount() == 0) {
                    cursor.close();
                    result = false;
                    continue;
                }

                cursor.moveToFirst();
                // Only the first row with this key is used; other books sharing the key keep their
                // loaded value.
                String id = cursor.getString(cursor.getColumnIndex(COLUMN_ID));
                String shortText = cursor.getString(cursor.getColumnIndex(COLUMN_KEY));
                cursor.close();

                // Guards against a row whose key differs from the one searched for; such a book is
                // skipped and result becomes false.
                if (!book.getShortText().equals(shortText)) {
                    result = false;
                    continue;
                }

                ContentValues values = new ContentValues();
                values.put(COLUMN_VALUE, book.getTextURL());

                if (database.update(TABLE_BOOKS,
                        SQLiteDatabase.CONFLICT_ABORT,
                        values,
                        WHERE_UPDATE,
                        new String[]{id}) != 0)
                    continue;

                result = false;
            }

            return result;

        } catch (Exception e) {
            Timber.d(e);
            return false;
        }
    }

    /**
     * Pairs an alternating key/value array into a map, so {"a","1","b","2"} gives {a=1, b=2}. With
     * an odd length the last read of storage[i + 1] throws, and the catch keeps the pairs built so
     * far, so {"a","1","b"} gives {a=1}. A null array or one with fewer than two items gives an
     * empty map.
     */
    private Map<String, String> correctionMap(String[] storage) {
        Map<String, String> result = new HashMap<>();
        try {

            if (null == storage || storage.length < 2)
                return result;

            for (int i = 0; i < storage.length; i += 2) {
                result.put(storage[i], storage[i + 1]);
            }
        } catch (Exception e) {
            Timber.d(e);
        }
        return result;
    }

    @Override
    public boolean extract(Context context, @NonNull SupportSQLiteDatabase database, List<Entity> entities) {

        try {
            // isExists checks that setting_cards appears in the old schema; the context is needed
            // for the preferences.
            if (null == context || null == database || !isExists(entities))
                return false;

            SharedPreferences prefs = null;
            if (EXTRACT_FROM_PREFS) {
                prefs = PreferenceManager.getDefaultSharedPreferences(context);
                if (null == prefs)
                    return false;
            }

            Cursor cursor = database.query(QUERY_CARD_EXTRACT);

            // With no setting_cards row there is no settingId to filter books by, so extract
            // reports failure.
            if (cursor.getCount() == 0) {
                cursor.close();
                return false;
            }

            cursor.moveToFirst();
            String settingId = cursor.getString(cursor.getColumnIndex(COLUMN_ID));
            cursor.close();

            cursor = database.query(QUERY_BOOKS_EXTRACT.replace("?", settingId));

            int idIndex = cursor.getColumnIndex(COLUMN_ID);
            int keyIndex = cursor.getColumnIndex(COLUMN_KEY);
            int valIndex = cursor.getColumnIndex(COLUMN_VALUE);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    Book book = new Book();

                    long id = cursor.getLong(idIndex);
                    String key = cursor.getString(keyIndex);
                    String value = cursor.getString(valIndex);

                    book.setId(id);
                    book.setShortText(key);
                    // SharedPreferences.getString throws ClassCastException if the value under
                    // this key is not a string; the catch then returns false, and the books added
                    // so far stay in list.
                    book.setTextURL(null == prefs ? value : prefs.getString(key, value));

                    list.add(book);

                    cursor.moveToNext();
                }
            }

            cursor.close();

            return true;
        } catch (Exception e) {
            Timber.d(e);
            return false;
        }
    }
}
