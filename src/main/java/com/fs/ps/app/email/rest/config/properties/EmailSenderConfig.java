/*
 * Binds the mail.* properties into a Spring bean: the sender address and name, client id, an
 * optional single BCC address, two switches that control sending, and the remote email service's
 * host and path.
 */
package com.fs.ps.app.email.rest.config.properties;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Getter
@Setter
@Component
@ConfigurationProperties(prefix = "mail")
public class EmailSenderConfig
{
    private String fromEmail;

    private String clientId;

    private boolean enabled;

    private String fromName;

    private String bcc;

    private boolean emailServiceEnabled;

    private EmailClientConfiguration client;

    @Getter
    @Setter
    public static class EmailClientConfiguration {
        private String host;
        private String path;
    }
}
