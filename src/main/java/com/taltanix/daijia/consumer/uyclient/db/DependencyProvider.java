/*
 * Hands DroidParts the app's DBOpenHelper, built once together with the provider, so every
 * getDBOpenHelper call returns that same helper object.
 */
package com.taltanix.daijia.consumer.uyclient.db;

import android.content.Context;

import org.droidparts.AbstractDependencyProvider;
import org.droidparts.persist.sql.AbstractDBOpenHelper;

/** DroidParts' dependency provider (manifest meta-data droidparts_dependency_provider). */
public class DependencyProvider extends AbstractDependencyProvider {

    private final DBOpenHelper dbOpenHelper;

    public DependencyProvider(Context context) {
        super(context);
        dbOpenHelper = new DBOpenHelper(context);
    }

    @Override
    public AbstractDBOpenHelper getDBOpenHelper() {
        return dbOpenHelper;
    }
}
