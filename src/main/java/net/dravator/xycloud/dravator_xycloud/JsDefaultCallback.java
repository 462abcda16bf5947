/*
 * Builds the JavaScript URL that answers a call from the web page. The incoming call JSON is
 * reused, with its callback action name as the action name and the reply value as its parameters.
 */
package net.dravator.xycloud.dravator_xycloud;

import com.google.gson.Gson;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsDefaultCallback {
    private JSONObject jsonObject;
    public JsDefaultCallback(JSONObject callJson) {
        // The JSON object passed in is modified in place, not copied, so the caller's object
        // changes too.
        jsonObject = callJson;
        //用 callbackActionName 作为回调的 actionName，并清空原有参数
        try {
            jsonObject.put("actionName", jsonObject.optString("callbackActionName"));
            jsonObject.remove("parameters");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getCallbackJsAction(Object param) {
        try {
            if (param instanceof String || param instanceof JSONObject) {
                // Strings and JSON objects are stored as they are; a String becomes a JSON string
                // in the output.
                jsonObject.put("parameters", param);
            } else if (param instanceof Collection){
                Collection collection = (Collection) param;
                JSONArray jsonArray = new JSONArray();
                Gson gson = new Gson();
                for (Object o : collection) {
                    // Each element is serialized by Gson and parsed back, so beans, maps and
                    // primitives become JSON values in the array.
                    jsonArray.put(new JSONTokener(gson.toJson(o)).nextValue());
                }

                jsonObject.put("parameters", jsonArray );
            } else {
                // Gson's JSON of a map or bean, a number, a boolean or null ("null": JSONObject.NULL)
                jsonObject.put("parameters", new JSONTokener(new Gson().toJson(param)).nextValue());
            }
            // Example: callbackActionName "cb" and param "t1" yield
            // javascript:window.webJSBridge.nativeCallJS({...,"actionName":"cb","parameters":"t1"}),
            // with the object's other fields kept.
            return String.format("javascript:window.%s.nativeCallJS(%s)", "webJSBridge", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            // Callers get null when the JSON cannot be built.
            return null;
        }
    }
}
