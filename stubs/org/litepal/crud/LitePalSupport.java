// Stand-in for LitePal's org.litepal.crud.LitePalSupport (LitePal is not served by any registry):
// base class of the app's models, with the save() and delete() the app calls. Rows live in one
// SQLite table per model class (see ModelStore); the row id is kept here, not in the model.
package org.litepal.crud;

public class LitePalSupport {
    /**
     * Row id in the model's table; 0 until the first save.
     */
    long baseObjId;

    /**
     * Inserts the object on its first save and updates the same row after that.
     *
     * @return true when a row was written
     */
    public boolean save() {
        return ModelStore.save(this);
    }

    /**
     * Deletes this object's row. An object never saved deletes nothing.
     *
     * @return number of rows deleted
     */
    public int delete() {
        return ModelStore.delete(this);
    }
}
