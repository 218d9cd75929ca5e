/*
 * Maps a member record to a DroidParts database table and to JSON, and builds one from a server
 * JSON object. Only memberID reads a renamed key, memberId, and it alone is not marked optional.
 * Every other field reads the JSON key of its own name, may be missing, and then keeps its default
 * value of null.
 */
package com.taltanix.daijia.consumer.uyclient.data;

import android.content.Context;

import org.droidparts.annotation.json.Key;
import org.droidparts.annotation.sql.Column;
import org.droidparts.annotation.sql.Table;
import org.droidparts.model.Entity;
import org.droidparts.persist.json.JSONSerializer;
import org.droidparts.util.L;
import org.json.JSONObject;

@Table
public class Member extends Entity {

	private static final long serialVersionUID = 3818305106280579582L;

	@Key(name = "memberId")
	@Column(nullable = true)
	public Long memberID;

	@Key(optional = true)
	@Column(nullable = true)
	public String memberAccount;

	@Key(optional = true)
	@Column(nullable = true)
	public String memberHead;

	@Key(optional = true)
	@Column(nullable = true)
	public String memberName;

	@Key(optional = true)
	@Column(nullable = true)
	public String memberBalance;

	@Key(optional = true)
	@Column(nullable = true)
	public String memberType;

	@Key(optional = true)
	@Column(nullable = true)
	public String memberCarId;
	
	@Key(optional = true)
	@Column(nullable = true)
	public String memberEcn;

	@Key(optional = true)
	@Column(nullable = true)
	public String memberEcp;

	@Key(optional = true)
	@Column(nullable = true)
	public String memberCoupon;

	@Key(optional = true)
	@Column(nullable = true)
	public String memberGender;

	@Key(optional = true)
	@Column(nullable = true)
	public String memberUsual;

	@Key(optional = true)
	@Column(nullable = true)
	public Boolean memberCanSign;
	
	@Key(optional = true)
	@Column(nullable = true)
	public Long memberCompanyId;

	/**
	 * Any exception from the serializer is logged and swallowed, so callers get null and must
	 * check for it before use.
	 */
	public static Member fromJson(JSONObject data, Context context) {
		JSONSerializer<Member> js = new JSONSerializer<Member>(Member.class, context);
		Member member = null;
		try {
			member = js.deserialize(data);
		} catch (Exception e) {
			L.e(e);
		}
		return member;
	}
}
