package net.dravator.xycloud.dravator_xycloud;

import com.google.gson.Gson;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsDefaultCallback {
    private JSONObject jsonObject;
    public JsDefaultCallback(JSONObject j) {
        jsonObject = j;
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
                jsonObject.put("parameters", param);
            } else if (param instanceof Collection){
                Collection collection = (Collection) param;
                JSONArray jsonArray = new JSONArray();
                Gson gson = new Gson();
                for (Object o : collection) {
                    JSONObject jsonObject1 = new JSONObject(gson.toJson(o));
                    jsonArray.put(jsonObject1);
                }

                jsonObject.put("parameters", jsonArray );
            } else {
                JSONObject jsonObject1 = new JSONObject(new Gson().toJson(param));
                jsonObject.put("parameters", jsonObject1);
            }
            return String.format("javascript:window.%s.nativeCallJS(%s)", "webJSBridge", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
