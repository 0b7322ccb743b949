/*
 * Holds the JSON payload posted to the remote email service: a header that identifies the calling
 * client and the kind of message, the sender, the recipient sets, the subject, and both plain-text
 * and HTML versions of the body.
 */
package com.fs.ps.app.email.rest.dto;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
public class EmailRequest {
    private Header header;
    private String fromEmail;
    private String fromName;
    private Set<String> to;
    private Set<String> cc;
    /**
     * Null when no BCC address is configured.
     */
    private Set<String> bcc;
    private String subject;
    private String plainText;
    private String htmlContent;

    @Getter
    @Setter
    @ToString
    @Builder
    public static class Header {
        private String clientId;
        private String serviceName;
        private String emailType;
        private String groupName;
    }
}
