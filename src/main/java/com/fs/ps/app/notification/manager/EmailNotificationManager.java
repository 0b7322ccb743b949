/*
 * Turns a published notification event into an email and hands it to the email service. The
 * factory first maps the event to an email event. Its type supplies the template, group and
 * default subject, and its model supplies the data and an optional subject override. When employee
 * ids are set, they are resolved through the repository in one reactive lookup, their addresses
 * are appended to the recipients, and the send happens when that lookup emits. A separate entry
 * point sends a plain-body alert to a fixed support address.
 */
package com.fs.ps.app.notification.manager;

import com.fs.ps.app.application.notification.factory.NotificationFactory;
import com.fs.ps.app.common.util.StringUtils;
import com.fs.ps.app.domain.model.EmployeeModel;
import com.fs.ps.app.domain.repository.service.EmployeeRepositoryService;
import com.fs.ps.app.notification.email.IEmailService;
import com.fs.ps.app.notification.email.info.EmailTemplateInfo;
import com.fs.ps.app.notification.event.EmailNotificationEvent;
import com.fs.ps.app.notification.event.NotificationEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;

@Component
public class EmailNotificationManager implements INotificationManager {
    private static final Logger log = LoggerFactory.getLogger(EmailNotificationManager.class);
    @Autowired
    private IEmailService emailService;
    @Autowired
    private NotificationFactory notificationFactory;
    @Autowired
    private EmployeeRepositoryService employeeRepositoryService;


    @Override
    public void sendNotification(NotificationEvent notificationEvent) {
    	// A null result means no email for this event, and the method does nothing.
    	EmailNotificationEvent emailNotificationEvent = notificationFactory.getEmailNotificationEvent(notificationEvent);
        if (Objects.nonNull(emailNotificationEvent)) {
            log.info("Triggering email, type : " + notificationEvent.getType());
            // The model must be non-null here; a blank or missing subject falls back to the type's
            // subject.
            final String subject = (String) emailNotificationEvent.getModel().get("subject");
            final EmailTemplateInfo emailTemplateInfo = EmailTemplateInfo.builder()
                    .toList(emailNotificationEvent.getToEmails())
                    .ccList(emailNotificationEvent.getCcEmails())
                    .senderName(emailNotificationEvent.getSenderName())
                    .groupName(emailNotificationEvent.getType().getGroupName())
                    .subject(StringUtils.isNotEmpty(subject) ? subject : emailNotificationEvent.getType().getSubject())
                    .templateName(emailNotificationEvent.getType().getTemplateName())
                    .emailType(emailNotificationEvent.getType().name())
                    .model(emailNotificationEvent.getModel()).build();

            // Without employee ids, the email is sent as built, with only the literal address
            // lists.
            Mono<EmailTemplateInfo> emailTemplateInfoMono = Mono.just(emailTemplateInfo);

            // The lookup runs only when to-ids exist; cc ids on their own cause no lookup.
            if (CollectionUtils.isNotEmpty(emailNotificationEvent.getToEmployeeIds())) {
                // To and cc ids go into one list so that a single query fetches both groups; an id
                // in both sets appears twice in the request.
                final List<Long> allEmployeeIds = new ArrayList<>(emailNotificationEvent.getToEmployeeIds());
                if (CollectionUtils.isNotEmpty(emailNotificationEvent.getCcEmployeeIds())) {
                    allEmployeeIds.addAll(emailNotificationEvent.getCcEmployeeIds());
                }
                emailTemplateInfoMono = employeeRepositoryService.findAllEmployees(allEmployeeIds)
                        .collectList()
                        .map(employeeModels -> {
                            // The first pass appends to the to list, the second to the cc list.
                            // For to ids {1,2} and cc ids {2,3}, the first pass adds the addresses
                            // of 1 and 2, and the second adds only 3, since 2 is already a to
                            // recipient.
                            emailTemplateInfo.addToEmails(employeeModels.stream()
                                    .filter(employeeModel -> emailNotificationEvent.getToEmployeeIds().contains(employeeModel.getId()) && hasPermission(employeeModel, emailNotificationEvent))
                                    .map(EmployeeModel::getEmail)
                                    .collect(Collectors.toSet()));

                            if (CollectionUtils.isNotEmpty(emailNotificationEvent.getCcEmployeeIds())) {
                                emailTemplateInfo.addCcEmails(employeeModels.stream()
                                        .filter(employeeModel -> emailNotificationEvent.getCcEmployeeIds().contains(employeeModel.getId()) && !emailNotificationEvent.getToEmployeeIds().contains(employeeModel.getId()) && hasPermission(employeeModel, emailNotificationEvent))
                                        .map(EmployeeModel::getEmail)
                                        .collect(Collectors.toSet()));
                            }
                            // The same mutated object is emitted, so the send sees the appended
                            // addresses.
                            return emailTemplateInfo;
                        });
            }
            // subscribe starts the chain without blocking, so this method can return before the
            // lookup and the send finish.
            emailTemplateInfoMono.doOnNext(this::sendNotification).subscribe();
        }
    }

    public void sendNotification(EmailTemplateInfo emailTemplateInfo) {
        emailService.sendEmailMessage(emailTemplateInfo);
    }

    /**
     * Sends without a template name: group "system", an explicit body, and a subject such as
     * "[CRITICAL] : Service Down - db, Last Seen In Mins : 15" for subject db and 15 minutes.
     */
    public void notifySupport(final String subject, final String body, final long lastSeenInMins) {
        sendNotification(EmailTemplateInfo.builder()
                .groupName("system")
                .toList(Set.of("support@mail.example"))
                .subject("[CRITICAL] : Service Down - " + subject + ", Last Seen In Mins : " + lastSeenInMins)
                .body(body)
                .build());
    }

    /**
     * Called for every looked-up employee in both passes, so its result decides inclusion in
     * either one.
     */
    private boolean hasPermission(EmployeeModel employeeModel, EmailNotificationEvent emailNotificationEvent) {
        // No permission check is applied; every employee qualifies.
        return true;
    }
}
