package com.taltanix.daijia.consumer.uyclient.params;

import com.google.gson.JsonElement;

/** A push message: type, title, description and data (the order id for order messages). */
public class PushMessage {

    public String type;

    public String title;

    public String description;

    public JsonElement data;
}
