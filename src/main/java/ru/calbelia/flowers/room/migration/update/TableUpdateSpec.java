/*
 * Carries spec_cards rows whose favoriteId is 1 across the rebuild. extract reads the name and
 * latin of each such row from the old database into the inherited list. insert looks up each name
 * and latin pair in the new spec_cards and sets favoriteId to 1 on the first match. Rows are
 * matched by that pair, not by id.
 */
package ru.calbelia.flowers.room.migration.update;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.List;

import ru.calbelia.flowers.repository.model.SpecCard;
import ru.calbelia.flowers.room.migration.models.Entity;

import timber.log.Timber;

public class TableUpdateSpec extends BaseTableUpdate<SpecCard>
        implements BaseTableUpdate.Updates {
    private static final String TABLE_NAME = "spec_cards";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_LATIN = "latin";
    private static final String COLUMN_FAVORITE = "favoriteId";
    private static final String WHERE_UPDATE = "`id` = ?";

    private static final String QUERY_EXTRACT = "SELECT * FROM spec_cards WHERE `favoriteId` = '1' ORDER BY `order`";
    /**
     * Both values are bound parameters; a card whose latin is null never matches, because `latin`
     * = NULL is never true in SQL, so it counts as a failure.
     */
    private static final String QUERY_INSERT = "SELECT id, name, latin,  favoriteId FROM spec_cards WHERE `name` = ? AND `latin` = ?";

    public TableUpdateSpec() {
        super(TABLE_NAME);
    }

    /**
     * Marks the extracted cards as favorites in the new table
     *
     * @param database - writing database
     * @return boolean
     */
    @Override
    public boolean insert(@NonNull SupportSQLiteDatabase database) {
        try {

            // An empty list, as when the old table had no rows with favoriteId 1, returns false;
            // migration() does not check this result.
            if (null == list || list.isEmpty() || null == database)
                return false;

            boolean result = true;

            for (SpecCard card : list) {
                if (null == card) {
                    result = false;
                    continue;
                }
                Cursor cursor = database.query(QUERY_INSERT, new Object[]{card.getName(), card.getLatin()});

                if (cursor.getCount() == 0) {
                    cursor.close();
                    result = false;
                    continue;
                }

                cursor.moveToFirst();
                // Only the first row with this name and latin pair is marked.
                long id = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
                cursor.close();

                ContentValues values = new ContentValues();
                values.put(COLUMN_FAVORITE, 1);

                // A zero row count means nothing was marked, which makes result false while the
                // loop goes on.
                if (database.update(TABLE_NAME,
                        SQLiteDatabase.CONFLICT_ABORT,
                        values,
                        WHERE_UPDATE,
                        new String[]{String.valueOf(id)}) != 0)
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
     * Get list of records
     *
     * @param context  - context
     * @param database - reading database
     * @param entities - schemas of tables
     * @return boolean  - the result of the operation
     */
    @Override
    public boolean extract(Context context, @NonNull SupportSQLiteDatabase database, List<Entity> entities) {

        try {

            // No context is needed here, so only the database and the presence of spec_cards in
            // the old schema are checked.
            if (null == database || !isExists(entities))
                return false;

            Cursor cursor = database.query(QUERY_EXTRACT);

            // With no matching rows the list stays empty and extract still returns true, whereas
            // the settings update returns false when its table is empty.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
                    String latin = cursor.getString(cursor.getColumnIndex(COLUMN_LATIN));

                    SpecCard card = new SpecCard();
                    card.setName(name);
                    card.setLatin(latin);

                    list.add(card);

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
