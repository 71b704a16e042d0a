package ru.calbelia.flowers.room.migration.update;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import ru.calbelia.flowers.room.migration.models.Entity;

/**
 * Base for saving one table's records across a migration; list holds what extract read, for insert
 * to write back.
 */
public abstract class BaseTableUpdate<T> {
    protected List<T> list;
    protected String tableName;

    public BaseTableUpdate(String tableName) {
        this.list = new ArrayList<>();
        this.tableName = tableName;
    }

    /**
     * Check Table Exists
     *
     * @param entities - tables list
     * @return - boolean
     */
    protected boolean isExists(List<Entity> entities) {

        // A null schema list counts as "table absent", so nothing is extracted.
        if (entities == null)
            return false;

        for (Entity entity : entities) {

            if (entity == null)
                continue;

            if (tableName.equals(entity.getTableName()))
                return true;
        }

        return false;
    }

    /**
     * Warning, use the class for one table
     */

    public interface Updates {

        /**
         * Get list of records
         *
         * @param context   - context
         * @param database  - reading database
         * @param entities  - schemas of tables
         * @return boolean  - the result of the operation
         */
        boolean extract(Context context, @NonNull SupportSQLiteDatabase database, List<Entity> entities);

        /**
         * That's for writing records
         *
         * @param database - writing database
         * @return boolean
         */
        boolean insert(@NonNull SupportSQLiteDatabase database);
    }

}
