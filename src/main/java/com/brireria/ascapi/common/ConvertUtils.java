package com.brireria.ascapi.common;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public final class ConvertUtils {

    public final static ConvertUtils INSTANCE = new ConvertUtils();

    private ConvertUtils() {
    }


    /**
     * xml string -> json string
     * @param xmlStr
     * @return jsonStr, or an empty string if the conversion fails
     */
    public static final String xmlStrToJsonStr(final String xmlStr) {
        try {
            return XML.toJSONObject(xmlStr).toString();
        } catch (Exception e) {
            return "";
        }
    }


    /**
     * jsonStr in json format -> jsonStr in xml format
     * @param jsonStr
     * @return xmlStr
     */
    public static final String jsonStrToXmlStr(String jsonStr) {

        // Unlike xmlStrToJsonStr, nothing is swallowed here: malformed JSON throws
        // IllegalArgumentException.
        try {
            return XML.toString(new JSONObject(jsonStr));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }

    }

    /**
     * Produces XML text from model through org.json.
     */
    public final String jsonToStr(Object model) throws JSONException {
        return XML.toString(model);
    }


    /**
     * Produces JSON text from model through Gson.
     */
    public final String xmlToStr(Object model) {
        return new Gson().toJson(model);
    }


}
