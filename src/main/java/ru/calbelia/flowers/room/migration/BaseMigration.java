/*
 * Room migration that rebuilds the whole database from JSON assets instead of altering tables in
 * place. migration() treats schemas/<startVersion>.json as the old schema and
 * schemas/<endVersion>.json as the new one. Each registered Updates copies chosen data out of the
 * old tables, then every old table is dropped, the new tables and indices are created and filled
 * from database.json, and the updates write their copied data back. All of it runs in one
 * transaction, and subclasses fill updates in their constructors.
 */
package ru.calbelia.flowers.room.migration;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.calbelia.flowers.repository.common.AssetsManager;
import ru.calbelia.flowers.repository.model.AutoCard;
import ru.calbelia.flowers.room.migration.models.Entity;
import ru.calbelia.flowers.room.migration.models.Index;
import ru.calbelia.flowers.room.migration.models.Schema;
import ru.calbelia.flowers.room.migration.update.BaseTableUpdate;
import ru.calbelia.flowers.view.common.BaseProgress;

import timber.log.Timber;

public class BaseMigration extends Migration {
    protected final BaseProgress progress;
    protected final Context context;
    /**
     * Each entry's extract and insert are called in list order; an empty list skips both phases.
     */
    protected List<BaseTableUpdate.Updates> updates;

    public BaseMigration(Context context,
                         BaseProgress progress,
                         int startVersion,
                         int endVersion) {
        super(startVersion, endVersion);
        this.context = context;
        this.progress = progress;
        this.updates = new ArrayList<>();
    }

    public static boolean insert(Context context,
                                 @NonNull SupportSQLiteDatabase database,
                                 BaseProgress progress,
                                 String fileName,
                                 boolean isErase) {

        // A first progress range is set before the asset is parsed; once the table count is known
        // it is replaced, and each finished table then advances progress by one.
        progress.setInit(1.0f, 100, 50);

        List<AutoCard> lists = AssetsManager.fromAssets(context, fileName, AutoCard.class);
        if (lists == null)
            return false;

        database.execSQL("PRAGMA foreign_keys=OFF;");

        progress.setInit(lists.size(), 50, 50);

        for (AutoCard table : lists) {
            try {

                // isErase empties each table before its rows go in; migration() passes false
                // because the tables were just created.
                if (isErase)
                    database.execSQL("DELETE FROM " + table.getName());

                String name = table.getName();
                // headers[i] names the column for row[i]; a row shorter than headers throws
                // ArrayIndexOutOfBoundsException, which the catch turns into false.
                String[] headers = table.enclosedKeys();

                try {
                    for (String[] row : table.getValues()) {
                        ContentValues contentValues = new ContentValues();
                        for (int i = 0; i < headers.length; i++) {
                            String key = headers[i];
                            // A null cell is stored as the string "0", not as NULL.
                            String value = row[i] != null ? row[i] : "0";
                            contentValues.put(key, value);
                        }
                        // SupportSQLiteDatabase.insert throws SQLException when a row cannot be
                        // inserted, for example on a conflict under CONFLICT_ABORT, so one bad row
                        // makes the whole load return false.
                        database.insert(name, SQLiteDatabase.CONFLICT_ABORT, contentValues);

                    }
                } catch (Exception ex) {
                    Timber.d(ex);
                    return false;
                }
                progress.update(1);

            } catch (Exception e) {
                Timber.d(e);
                return false;
            }
        }

        database.execSQL("PRAGMA foreign_keys=ON;");

        return true;
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        migration(database);
    }

    /**
     * Returns null when the asset cannot be read or has no database section; each update's
     * isExists then fails on that null.
     */
    private List<Entity> entities(Context context, String fileName) {
        Schema schema = AssetsManager.fromAssetsToSingle(context, fileName, Schema.class);
        if (schema != null && schema.getDatabase() != null)
            return schema.getDatabase().getEntities();
        return null;
    }

    /**
     * Replaces the backticked placeholder `${TABLE_NAME}` in each create and index statement, so
     * "CREATE TABLE `${TABLE_NAME}` (...)" for table books becomes "CREATE TABLE books (...)". A
     * null entity or index, or an empty name or statement, returns false after earlier statements
     * have already run. An entity with no index list simply gets no indices.
     */
    private static boolean createTables(Context context, @NonNull SupportSQLiteDatabase database, String fileName) {

        Schema schema = AssetsManager.fromAssetsToSingle(context, fileName, Schema.class);
        if (null == schema || null == schema.getDatabase())
            return false;

        List<Entity> entities = schema.getDatabase().getEntities();
        if (null == entities)
            return false;

        for (Entity entity : entities) {

            if (null == entity)
                return false;

            String table_name = entity.getTableName();
            String create_sql = entity.getCreateSql();
            if (TextUtils.isEmpty(table_name) || TextUtils.isEmpty(create_sql))
                return false;

            create_sql = create_sql.replaceAll("`\\$\\{TABLE_NAME\\}`", table_name);
            database.execSQL(create_sql);

            List<Index> indices = entity.getIndices();
            if (null == indices)
                continue;

            for (Index index : indices) {

                if (null == index)
                    return false;

                String index_sql = index.getCreateSql();
                if (TextUtils.isEmpty(index_sql))
                    return false;

                index_sql = index_sql.replaceAll("`\\$\\{TABLE_NAME\\}`", table_name);
                database.execSQL(index_sql);
            }
        }

        return true;
    }

    /**
     * Uses "drop table if exists", so a listed table that is absent is not an error; tables the
     * schema does not list are left alone.
     */
    private static boolean dropTables(Context context, @NonNull SupportSQLiteDatabase database, String fileName) {

        Schema schema = AssetsManager.fromAssetsToSingle(context, fileName, Schema.class);
        if (null == schema || null == schema.getDatabase())
            return false;

        List<Entity> entities = schema.getDatabase().getEntities();
        if (null == entities)
            return false;


        for (Entity entity : entities) {

            if (null == entity)
                return false;

            database.execSQL("drop table if exists " + entity.getTableName());
        }

        return true;

    }

    protected void migration(@NonNull final SupportSQLiteDatabase database) {
        database.beginTransaction();
        try {

            String start = String.format(Locale.ENGLISH, "schemas/%d.json", startVersion);
            String end = String.format(Locale.ENGLISH, "schemas/%d.json", endVersion);

            if (updates != null && !updates.isEmpty()) {
                List<Entity> list = entities(context, start);
                // Extraction must read the old tables now, before dropTables deletes them; its
                // result is not checked, so an update that extracts nothing does not stop the
                // migration.
                for (BaseTableUpdate.Updates update : updates)
                    update.extract(context, database, list);
            }
            // Any false return throws past setTransactionSuccessful, so endTransaction rolls back
            // all changes and Room fails the open instead of taking the migration as done.
            if (!dropTables(context, database, start))
                throw new IllegalStateException("Cannot drop tables of " + start);
            if (!createTables(context, database, end))
                throw new IllegalStateException("Cannot create tables of " + end);
            if (!insert(context, database, progress, "database.json", false))
                throw new IllegalStateException("Cannot load database.json");
            if (updates != null && !updates.isEmpty()) {
                // Each update writes into the freshly loaded rows; a false result here is not
                // checked either.
                for (BaseTableUpdate.Updates update : updates)
                    update.insert(database);
            }
            database.setTransactionSuccessful();

        } catch (Exception e) {
            Timber.d(e);
            // The exception is only logged and rethrown, so Room still sees the failure once
            // finally has ended the transaction.
            throw e;
        } finally {
            database.endTransaction();
        }
    }

}
