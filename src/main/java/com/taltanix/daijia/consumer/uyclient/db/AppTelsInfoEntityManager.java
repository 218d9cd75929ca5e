/*
 * Reads stored AppTelsInfo rows through DroidParts' EntityManager; findAll returns every row from
 * an unfiltered select.
 */
package com.taltanix.daijia.consumer.uyclient.db;

import android.content.Context;

import com.taltanix.daijia.consumer.uyclient.data.AppTelsInfo;

import org.droidparts.persist.sql.EntityManager;

import java.util.List;

public class AppTelsInfoEntityManager extends EntityManager<AppTelsInfo> {

    public AppTelsInfoEntityManager(Context context) {
        super(AppTelsInfo.class, context);
    }

    public List<AppTelsInfo> findAll() {
        return readAll(select());
    }
}
