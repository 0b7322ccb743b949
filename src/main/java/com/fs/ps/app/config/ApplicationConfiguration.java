package com.fs.ps.app.config;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Binds the app.* properties: the address the application is reached at, used in email links, and its name.
 */
@Getter
@Setter
@Component
@ConfigurationProperties(prefix = "app")
public class ApplicationConfiguration {
    private String hostName;
    private String applicationName;
}
