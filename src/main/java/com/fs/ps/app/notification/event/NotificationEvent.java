/*
 * Spring application event announcing that something happened in the app, carrying a type and a
 * free-form model map for whichever listener turns it into a notification. The nested enum lists
 * every event kind that can be published, a wider set than the email types.
 */
package com.fs.ps.app.notification.event;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.springframework.context.ApplicationEvent;

@ToString
@Getter
@Setter
public class NotificationEvent extends ApplicationEvent {
  
	/**
	 * Needed because ApplicationEvent is serializable through EventObject.
	 */
	private static final long serialVersionUID = 1L;
	
	private NotificationEventType type;
    private Map<String, Object> model;
    
    /**
     * The source goes to ApplicationEvent, which through EventObject rejects null; the model map
     * is stored as the same reference, not copied.
     */
    public NotificationEvent(Object source, NotificationEventType type, Map<String, Object> model) {
        super(source);
        this.type = type;
        this.model = model;
    }


    /**
     * Constant names match EmailNotificationType wherever an email exists. A name lookup there
     * therefore finds PROJECT_CREATED but returns null for kinds such as TASK_CREATED or
     * INVOICE_PAID, which have no email entry.
     */
    public enum NotificationEventType {

        /**
         * *****************COMMON EMAILS**************************
         */
        EMPLOYEE_REGISTERED,
        INITIATE_USER_ACCOUNT_ACTIVATE,
        INITIATE_USER_CHANGE_PASSWORD,
        USER_ACCOUNT_ACTIVATION_CONFIRMATION,
        EMPLOYEE_UPDATED,
        EMPLOYEE_PASSWORD_UPDATED,
        /**
         * *****************SALES**************************
         */
        BID_REQUEST_CREATED,
        BID_REQUEST_UPDATED,
        BID_REQUEST_DELETED,
        BID_REQUEST_STATUS_UPDATED,
        
        PURCHASE_ORDER_CREATED,
        PURCHASE_ORDER_UPDATED,
        PURCHASE_ORDER_DELETED,
        PURCHASE_ORDER_STATUS_UPDATED,

        PROJECT_CREATED,
        PROJECT_UPDATED,
        PROJECT_DELETED,
        PROJECT_STATUS_UPDATED,

        TASK_CREATED,
        TASK_UPDATED,
        TASK_DUPLICATED,
        TASK_DELETED,
        TASK_STATUS_UPDATED,

        TASK_ACTIVITY_CREATED,
        TASK_ACTIVITY_LEAVE_UPDATED,
        TASK_ACTIVITY_UPDATED,
        TASK_ACTIVITY_DUPLICATED,
        TASK_ACTIVITY_DELETED,
        TASK_ACTIVITY_PAUSED,
        TASK_ACTIVITY_PLAYED,
        TASK_ACTIVITY_STATUS_UPDATED,
        
        SCHEDULE_CREATED,
        SCHEDULE_UPDATED,
        
        HOLIDAY_CREATED,
        
        NOTES_CREATED,
        NOTES_UPDATED,

        HOLIDAY_UPDATED,
        ACCOUNT_CREATED,
        ACCOUNT_UPDATED,
        ITEM_ADDITIONAL_CREATED,
        ITEM_ADDITIONAL_UPDATED,
        TASK_BOARD_CREATED,
        TASK_BOARD_UPDATED,
        INVOICE_CREATED,
        INVOICE_RELEASED,
        INVOICE_APPROVED,
        INVOICE_PAID,
        INVOICE_CLOSED,
        FEEDBACK_CREATED,
        FEEDBACK_UPDATED,
        FEEDBACK_REQUEST_STATUS_UPDATED,
        FEEDBACK_REQUEST_SENT,
        FEEDBACK_REQUEST_REMINDER,
        FEEDBACK_REQUEST_RESPONSE_RECEIVED,
        FEEDBACK_REQUEST_UPDATED,
        FEEDBACK_TEMPLATE_CREATED,
        FEEDBACK_TEMPLATE_UPDATED;
    }
}
