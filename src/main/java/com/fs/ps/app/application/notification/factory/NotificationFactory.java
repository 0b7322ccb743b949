package com.fs.ps.app.application.notification.factory;

import com.fs.ps.app.config.ApplicationConfiguration;
import com.fs.ps.app.domain.model.feedback.FeedbackModel;
import com.fs.ps.app.domain.model.feedback.FeedbackRequestModel;
import com.fs.ps.app.notification.event.EmailNotificationEvent;
import com.fs.ps.app.notification.event.NotificationEvent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Decides which published events become emails, to whom, and with what model.
 */
@Component
public class NotificationFactory {

    @Autowired
    private ApplicationConfiguration applicationConfiguration;

    /**
     * Null for an event type that has no email. Otherwise the email's model is the event's model with
     * a link to the type's url. A feedback request that is sent or reminded goes to the request's
     * person, with the key in its link and the feedback's email subject; every other feedback email
     * goes to the feedback's creator.
     */
    public EmailNotificationEvent getEmailNotificationEvent(NotificationEvent notificationEvent) {
        EmailNotificationEvent.EmailNotificationType type = EmailNotificationEvent.EmailNotificationType.getEmailNotificationType(notificationEvent.getType().name());
        if (Objects.isNull(type)) {
            return null;
        }
        EmailNotificationEvent emailNotificationEvent = new EmailNotificationEvent(type);
        Map<String, Object> model = new HashMap<>(notificationEvent.getModel());
        Object data = model.get("data");
        String linkPath = null;
        if (data instanceof FeedbackRequestModel.FeedbackRequestInfo feedbackRequestInfo) {
            linkPath = String.valueOf(feedbackRequestInfo.getId());
            if (EmailNotificationEvent.EmailNotificationType.FEEDBACK_REQUEST_SENT.equals(type)
                    || EmailNotificationEvent.EmailNotificationType.FEEDBACK_REQUEST_REMINDER.equals(type)) {
                emailNotificationEvent.setToEmails(new HashSet<>(Set.of(feedbackRequestInfo.getPersonEmail())));
                linkPath += "?key=" + feedbackRequestInfo.getKey();
                if (Objects.nonNull(feedbackRequestInfo.getFeedbackInfo())) {
                    model.putIfAbsent("subject", feedbackRequestInfo.getFeedbackInfo().getEmailSubject());
                }
            } else {
                emailNotificationEvent.addToEmployeeId(feedbackRequestInfo.getCreatedBy());
            }
        } else if (data instanceof FeedbackModel.FeedbackInfo feedbackInfo) {
            linkPath = String.valueOf(feedbackInfo.getItemId());
            emailNotificationEvent.addToEmployeeId(feedbackInfo.getCreatedBy());
        }
        if (Objects.nonNull(type.getUrl())) {
            model.put("link", applicationConfiguration.getHostName() + "/" + type.getUrl() + "/" + linkPath);
        }
        emailNotificationEvent.setModel(model);
        return emailNotificationEvent;
    }
}
