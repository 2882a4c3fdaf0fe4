// Stand-in for LitePal, written for this project: the base of the stored entities. An entity read from
// or saved to the database holds its row id; save() then rewrites that row, otherwise it adds a row.
package org.litepal.crud;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.litepal.LitePal;
import org.litepal.Table;

public class LitePalSupport {
    private long baseObjId;

    /** Adds or rewrites this entity's row; false when the database refuses it. */
    public boolean save() {
        try {
            SQLiteDatabase db = LitePal.getDatabase();
            Table table = Table.of(getClass());
            if (baseObjId > 0) {
                db.update(table.quotedName(), table.values(this), "id = ?", new String[]{String.valueOf(baseObjId)});
            } else {
                table.setId(this, db.insertOrThrow(table.quotedName(), null, table.values(this)));
            }
            return true;
        } catch (Exception e) {
            Log.e("LitePal", "Cannot save " + getClass().getSimpleName(), e);
            return false;
        }
    }

    /** Deletes this entity's row; returns how many rows went. */
    public int delete() {
        int deleted = baseObjId > 0 ? LitePal.getDatabase().delete(Table.of(getClass()).quotedName(), "id = ?",
                new String[]{String.valueOf(baseObjId)}) : 0;
        clearSavedState();
        return deleted;
    }

    /** Forgets the row, so that the next save() adds a new one. */
    public void clearSavedState() {
        baseObjId = 0;
    }

    public void assignBaseObjId(long baseObjId) {
        this.baseObjId = baseObjId;
    }
}
