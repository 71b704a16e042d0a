/*
 * Downgrade from schema 2 to schema 1, with schemas/2.json as the old schema and schemas/1.json as
 * the new one.
 */
package ru.calbelia.flowers.room.migration;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.sqlite.db.SupportSQLiteDatabase;

import ru.calbelia.flowers.room.migration.update.TableUpdateSettings;
import ru.calbelia.flowers.room.migration.update.TableUpdateSpec;
import ru.calbelia.flowers.view.common.BaseProgress;

public class Migration2To1 extends BaseMigration {

    public Migration2To1(Context context, BaseProgress progress) {
        super(context, progress, 2, 1);

        // Spec cards and then settings are carried across the downgrade, the same as in the
        // upgrades.
        updates.add(new TableUpdateSpec());
        updates.add(new TableUpdateSettings());
    }

    @Override
    public void migrate(@NonNull final SupportSQLiteDatabase database) {
        migration(database);
    }

}
