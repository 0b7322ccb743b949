package com.fs.ps.app.domain.repository.utils;

import com.fasterxml.jackson.databind.ObjectMapper;

import lombok.SneakyThrows;

import org.springframework.stereotype.Component;

/**
 * Turns values into the JSON strings that are stored in text columns.
 */
@Component
public class JsonUtils {

    private final ObjectMapper objectMapper;

    public JsonUtils(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    @SneakyThrows
    public String convert(Object object) {
        return objectMapper.writeValueAsString(object);
    }
}
