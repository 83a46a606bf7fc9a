// Replacement for the outside JSON parser: hands on to Android's org.json.
package common.json.parser;

import org.json.JSONException;

public class JsonParser {
    public static c.a.a.b_2 parse(String json) throws JSONException {
        return new c.a.a.b_2(json);
    }
}
