/*
 * Gson serializes the runtime subclass, so every field that a subclass declares becomes a JSON
 * property.
 */
package net.obmevia.aws.api.entity;

import com.google.gson.Gson;

/** A request sent as a JSON object of its fields (null fields are left out). */
public class JsonRequest {
    public String toJson() {
        return new Gson().toJson(this);
    }
}
