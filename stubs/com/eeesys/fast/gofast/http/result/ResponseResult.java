// Stand-in for the gofast framework's response (com.eeesys.fast.gofast): the raw JSON answer and Gson reads of its keys.
package com.eeesys.fast.gofast.http.result;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

public class ResponseResult {
    private static final Gson GSON = new Gson();
    private final String result;
    private final JsonObject json;

    public ResponseResult(String result) {
        this.result = result;
        this.json = JsonParser.parseString(result).getAsJsonObject();
    }

    public String getResult() {
        return result;
    }

    public <T> T getList(String key, TypeToken<T> type) {
        return GSON.fromJson(json.get(key), type.getType());
    }

    public <T> T getObject(String key, Class<T> cls) {
        return GSON.fromJson(json.get(key), cls);
    }

    public String getMessage() {
        JsonElement msg = json.get("errmsg");
        return msg == null || msg.isJsonNull() ? null : msg.getAsString();
    }
}
