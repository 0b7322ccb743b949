package com.fs.ps.app.notification.email.info;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.apache.commons.collections4.CollectionUtils;

/**
 * One email to send: its recipients, and either a template with its model or a plain body.
 */
@ToString
@Getter
@Setter
@Builder
public class EmailTemplateInfo {
    private Set<String> toList;
    private Set<String> ccList;
    private String senderName;
    private String groupName;
    private String subject;
    private String templateName;
    private String emailType;
    private Map<String, Object> model;
    private String body;

    /**
     * Merges the given addresses into the to set, creating it when it is null or empty.
     */
    public void addToEmails(Set<String> toEmails) {
        if (CollectionUtils.isEmpty(this.toList)) {
            this.toList = new HashSet<>();
        }
        this.toList.addAll(toEmails);
    }

    /**
     * Merges the given addresses into the cc set, creating it when it is null or empty.
     */
    public void addCcEmails(Set<String> ccEmails) {
        if (CollectionUtils.isEmpty(this.ccList)) {
            this.ccList = new HashSet<>();
        }
        this.ccList.addAll(ccEmails);
    }
}
