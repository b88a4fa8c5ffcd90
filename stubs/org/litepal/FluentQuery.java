// Part of the stand-in for LitePal (not served by any registry): the query built by
// LitePal.order(...) or LitePal.where(...), ended with find(Class).
package org.litepal;

import org.litepal.crud.ModelStore;

import java.util.List;

public class FluentQuery {
    private final String[] conditions;
    private final String orderBy;

    /**
     * @param conditions null, or a where clause with ? placeholders followed by their values
     * @param orderBy    null, or an ORDER BY expression such as "lastModifyTime desc"
     */
    FluentQuery(String[] conditions, String orderBy) {
        this.conditions = conditions;
        this.orderBy = orderBy;
    }

    /**
     * @return every matching row of the class's table, empty when none
     */
    public <T> List<T> find(Class<T> modelClass) {
        return ModelStore.find(modelClass, conditions, orderBy);
    }
}
