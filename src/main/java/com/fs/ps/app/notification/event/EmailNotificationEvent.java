/*
 * Carries everything needed for one outgoing email: recipients, the template model and the email
 * type. It is filled in through the setters and the add methods before a sender reads it back
 * through the getters. Recipients come in two forms, literal addresses and employee ids, each
 * split into to and cc sets. The add methods create their set when needed, so callers can add
 * without setting a set first. The nested enum binds each email type to a subject line, a template
 * name, an optional url and a group name, and maps a type name back to a constant without
 * throwing.
 */
package com.fs.ps.app.notification.event;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ToString
@Getter
@Setter
public class EmailNotificationEvent {

    /**
     * Static so that the nested enum's lookup method can log through it.
     */
    private static final Logger log = LoggerFactory.getLogger(EmailNotificationEvent.class);
    private String senderName;
    private Set<String> toEmails;
    /**
     * Null until it is set directly or addCCEmails creates it.
     */
    private Set<String> ccEmails;
    private Map<String, Object> model;
    private EmailNotificationType type;
    /**
     * Employee ids whose addresses are resolved later by the sender; a set, so adding an id twice
     * keeps one entry.
     */
    private Set<Long> toEmployeeIds;
    private Set<Long> ccEmployeeIds;
    private Long defaultUserTeamId;
    private Set<Long> additionalUserTeamIds;

    /**
     * Merges the given addresses into the cc set. A null or empty current set is first replaced by
     * a new HashSet, so the first call works without a prior setCcEmails; passing null as the
     * argument throws NullPointerException from addAll.
     */
    public void addCCEmails(Set<String> ccEmails) {
        if (CollectionUtils.isEmpty(this.ccEmails)) {
            this.ccEmails = new HashSet<>();
        }
        this.ccEmails.addAll(ccEmails);
    }

    /**
     * Adds one id to the to-employee set, creating a HashSet when the set is null or empty; adding
     * an id that is already present leaves the set unchanged.
     */
    public void addToEmployeeId(Long employeeId) {
        if (CollectionUtils.isEmpty(toEmployeeIds)) {
            toEmployeeIds = new HashSet<>();
        }
        toEmployeeIds.add(employeeId);
    }

    public void addCCEmployeeId(Long employeeId) {
        if (CollectionUtils.isEmpty(ccEmployeeIds)) {
            ccEmployeeIds = new HashSet<>();
        }
        ccEmployeeIds.add(employeeId);
    }

  
    /**
     * The only constructor, so every event starts with its type set and all recipient sets and the
     * model null.
     */
    public EmailNotificationEvent(final EmailNotificationType type) {
        this.type = type;
    }

    public enum EmailNotificationType {

        /**
         * *****************COMMON EMAILS**************************
         */
        EMPLOYEE_REGISTERED("Your Account has been Registered", "employeeRegistration"),
        USER_ACCOUNT_ACTIVATION_CONFIRMATION("Your Account has been activated", "userAccountActivationConfirmation"),
        INITIATE_USER_ACCOUNT_ACTIVATE("Activate your account", "userAccountActivation"),
        INITIATE_USER_CHANGE_PASSWORD("Change your account password", "userAccountActivation"),
        EMPLOYEE_UPDATED("Your Account details have been updated", "employeeUpdateConfirmation"),

        /**
         * *****************SALES**************************
         */

        BID_REQUEST_CREATED("New Bid Request has been created", "bidRequestItemNotification", "sales/bidrequest"),
        BID_REQUEST_UPDATED("Bid Request has been updated", "bidRequestItemNotification", "sales/bidrequest"),
        BID_REQUEST_DELETED("Bid Request has been deleted", "itemDeleted"),
        BID_REQUEST_STATUS_UPDATED("Bid Request Status has been updated", "bidRequestItemNotification", "sales/bidrequest"),

        PURCHASE_ORDER_CREATED("New Purchase Order has been created", "purchaseOrderItemNotification", "project/purchaseorder"),
        PURCHASE_ORDER_UPDATED("Purchase Order has been updated", "purchaseOrderItemNotification", "project/purchaseorder"),
        PURCHASE_ORDER_DELETED("Purchase Order has been deleted", "itemDeleted"),
        PURCHASE_ORDER_STATUS_UPDATED("Purchase Order status has been updated", "purchaseOrderItemNotification", "project/purchaseorder"),

        PROJECT_CREATED("New Project has been created", "projectItemNotification", "project/details"),
        PROJECT_UPDATED("Project has been updated", "projectItemNotification", "project/details"),
        PROJECT_DELETED("Project has been deleted", "itemDeleted"),
        PROJECT_STATUS_UPDATED("Project status has been updated", "projectItemNotification", "project/details"),

        FEEDBACK_CREATED("Feedback Request Created", "feedbackRequestGeneral", "project/details"),
        FEEDBACK_UPDATED("Feedback Request Updated", "feedbackRequestGeneral", "project/details"),
        FEEDBACK_REQUEST_STATUS_UPDATED("Feedback Request Status Updated", "feedbackRequestGeneral", "project/details"),

        FEEDBACK_REQUEST_SENT("Feedback Request", "feedbackRequest", "document/feedback/request", "feedbacks"),
        FEEDBACK_REQUEST_REMINDER("Feedback Request - Reminder", "feedbackRequest", "document/feedback/request", "feedbacks"),
        FEEDBACK_REQUEST_UPDATED("Feedback Response Received", "feedbackRequestReceived", "document/feedback/request", "feedbacks"),
        /**
         * Shares its subject and template with FEEDBACK_REQUEST_UPDATED but links to a different
         * url.
         */
        FEEDBACK_REQUEST_RESPONSE_RECEIVED("Feedback Response Received", "feedbackRequestReceived", "feedback/request", "feedbacks");


        private final String subject;
        private final String templateName;

        private final String url;
        private final String groupName;

        /**
         * Used by entries with no link: url stays null and the group is "default".
         */
        EmailNotificationType(final String subject, final String templateName) {
            this.subject = subject;
            this.templateName = templateName;
            this.url = null;
            this.groupName = "default";
        }
        EmailNotificationType(final String subject, final String templateName, final String url) {
            this.subject = subject;
            this.templateName = templateName;
            this.url = url;
            this.groupName = "default";
        }

        /**
         * Only the four feedback request entries pass a group, and all of them use "feedbacks".
         */
        EmailNotificationType(final String subject, final String templateName, final String url, final String groupName) {
            this.subject = subject;
            this.templateName = templateName;
            this.url = url;
            this.groupName = groupName;
        }

        /**
         * Looks up a constant by its exact name. An unknown name makes valueOf throw
         * IllegalArgumentException and null makes it throw NullPointerException; both are caught,
         * logged and turned into null, so callers must check the result. For example
         * "PROJECT_CREATED" returns that constant, while "TASK_CREATED" returns null.
         */
        public static EmailNotificationType getEmailNotificationType(final String type) {
            try {
                return EmailNotificationType.valueOf(type);
            } catch (Exception e) {
                log.error(e.getMessage());
            }
            return null;
        }

        public String getSubject() {
            return subject;
        }

        public String getTemplateName() {
            return templateName;
        }

        public String getUrl() {
            return url;
        }
        
        public String getGroupName() {
			return groupName;
		}
    }
}
