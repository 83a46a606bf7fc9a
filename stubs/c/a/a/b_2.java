// Replacement for the outside JSON library's array: hands on to Android's org.json.
package c.a.a;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class b_2 extends JSONArray {
    public b_2(String json) throws JSONException {
        super(json);
    }

    public int size() {
        return length();
    }

    public JSONObject b(int index) {
        return optJSONObject(index);
    }
}
