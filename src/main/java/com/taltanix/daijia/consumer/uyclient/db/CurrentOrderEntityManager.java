/*
 * Wraps DroidParts' EntityManager for CurrentOrder entities; findAll reads every stored row
 * through a select with no filter and no ordering.
 */
package com.taltanix.daijia.consumer.uyclient.db;

import android.content.Context;

import com.taltanix.daijia.consumer.uyclient.data.CurrentOrder;

import org.droidparts.persist.sql.EntityManager;

import java.util.List;

public class CurrentOrderEntityManager extends EntityManager<CurrentOrder> {

    public CurrentOrderEntityManager(Context context) {
        super(CurrentOrder.class, context);
    }

    public List<CurrentOrder> findAll() {
        return readAll(select());
    }
}
