/*
 * Stand-in for the framework's JsonMapper, on Jackson. alwaysMapper() writes every property,
 * nulls included.
 */
package com.ralvalor.platform.common.lite.kit.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonMapper {

    private static final JsonMapper ALWAYS = new JsonMapper(JsonInclude.Include.ALWAYS);

    private final ObjectMapper mapper = new ObjectMapper();

    private JsonMapper(JsonInclude.Include include) {
        mapper.setSerializationInclusion(include);
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public static JsonMapper alwaysMapper() {
        return ALWAYS;
    }

    public String toJson(Object object) throws JSONException {
        try {
            return mapper.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new JSONException(e);
        }
    }

    public <T> T fromJson(String json, Class<T> clazz) throws JSONException {
        try {
            return mapper.readValue(json, clazz);
        } catch (Exception e) {
            throw new JSONException(e);
        }
    }
}
