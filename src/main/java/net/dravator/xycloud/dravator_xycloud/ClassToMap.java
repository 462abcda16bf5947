/*
 * Converts an object to a string map by round-tripping it through Gson JSON, and URL-encodes a
 * map's values in place as UTF-8.
 */
package net.dravator.xycloud.dravator_xycloud;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

public class ClassToMap {

    public static Map<String, String> objectToMap(Object obj) {
        Gson gson = new Gson();
        // Each top-level field of Gson's JSON for the object becomes one map entry.
        return gson.fromJson(gson.toJson(obj), new TypeToken<Map<String, String>>() {
        }.getType());
    }

    /**
     * 循环遍历，进行UrlEncode
     */
    public static void urlEncode2Values(Map<String, String> map) {
        if (map == null || map.size() == 0) {
            return;
        }
        Set<String> keySet = map.keySet();
        for (String key : keySet) {
            // Null and empty values stay as they are. Putting a value under an existing key does
            // not change the key set, so the iteration stays valid. Example: "a b&c" becomes
            // "a+b%26c".
            if (map.get(key) != null && !"".equals(map.get(key))) {
                try {
                    map.put(key, URLEncoder.encode(map.get(key), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
