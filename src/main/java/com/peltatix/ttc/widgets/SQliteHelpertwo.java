/*
 * The same helper, using table "city" stored in city.db.
 */
package com.peltatix.ttc.widgets;

import android.content.Context;

public class SQliteHelpertwo extends SQliteHelper {
    public SQliteHelpertwo(Context context) {
        super(context, "city");
    }
}
