// Stand-in for LitePal's org.litepal.LitePal (LitePal is not served by any registry): the entry
// points the app calls, over Android's SQLite through org.litepal.crud.ModelStore.
package org.litepal;

import android.content.Context;

import org.litepal.crud.ModelStore;

import java.util.List;

public class LitePal {

    /**
     * Must be called once (from Application.onCreate) before any model is saved or queried.
     */
    public static void initialize(Context context) {
        ModelStore.init(context);
    }

    public static FluentQuery order(String column) {
        return new FluentQuery(null, column);
    }

    /**
     * @param conditions a where clause with ? placeholders, followed by their values
     */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions, null);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return ModelStore.find(modelClass, null, null);
    }

    /**
     * @param conditions none to delete every row; otherwise a where clause with ? placeholders,
     *                   followed by their values
     * @return number of rows deleted
     */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return ModelStore.deleteAll(modelClass, conditions);
    }
}
