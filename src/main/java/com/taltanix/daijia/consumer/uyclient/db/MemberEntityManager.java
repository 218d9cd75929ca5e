/*
 * Reads stored Member rows through DroidParts' EntityManager, with a lookup by memberID.
 */
package com.taltanix.daijia.consumer.uyclient.db;

import android.content.Context;

import com.taltanix.daijia.consumer.uyclient.data.Member;

import org.droidparts.persist.sql.EntityManager;
import org.droidparts.persist.sql.stmt.Is;

public class MemberEntityManager extends EntityManager<Member> {

    public MemberEntityManager(Context context) {
        super(Member.class, context);
    }

    /** The stored member with that memberID, or null. */
    public Member findOne(Long memberID) {
        // readFirst takes the first row of an equality select on the memberID column;
        // LoginActivity empties this table before it creates a member.
        return readFirst(select().where("memberID", Is.EQUAL, memberID));
    }
}
