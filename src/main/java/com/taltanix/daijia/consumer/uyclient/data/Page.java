/*
 * Holds one page of a paged result: paging counters plus the raw JSON items, which are turned into
 * typed objects only on request.
 */
package com.taltanix.daijia.consumer.uyclient.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.litesuits.http.data.Json;

import java.util.LinkedList;
import java.util.List;

public class Page {

	public long totalPages;
	public long totalElements;
	public long number;
	public boolean last;
	public boolean first;

	public JsonArray content;

	/**
	 * Converts each element through its JSON text into clazz; a null or JSON-null content yields
	 * an empty list, never null.
	 */
	public <T> List<T> getContent(Class<T> clazz) {
		List<T> list = new LinkedList<T>();
		if (content != null && !content.isJsonNull()) {
			for (JsonElement je : content) {
				list.add(Json.get().toObject(je.toString(), clazz));
			}
		}
		return list;
	}

}
