/*
 * Tests for the email notification manager either publish notification events or call
 * notifySupport directly, then read the resulting mail back by recipient address. Feedback data
 * points to its creator by employee id, so the event test first saves a new employee and expects
 * the mail at that employee's address.
 */
package com.fs.ps.app.notification.manager;

import com.fs.ps.app.IntegrationTest;
import com.fs.ps.app.domain.model.EmployeeModel;
import com.fs.ps.app.domain.model.feedback.FeedbackModel;
import com.fs.ps.app.domain.repository.service.EmployeeRepositoryService;
import com.fs.ps.app.notification.event.NotificationEvent;
import com.fs.ps.app.notification.event.publisher.NotificationEventPublisher;

import jakarta.mail.internet.MimeMessage;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EmailNotificationManagerTest extends IntegrationTest {

    @Autowired
    private NotificationEventPublisher notificationEventPublisher;
    @Autowired
    private EmailNotificationManager emailNotificationManager;
    @Autowired
    private EmployeeRepositoryService employeeRepositoryService;

    /**
     * The reactive save is blocked on so the generated id exists before it becomes createdBy.
     * itemId 2 is what appears in the project details link.
     */
    private FeedbackModel.FeedbackInfo feedbackOfNewCreator(String email) {
        EmployeeModel employeeModel = new EmployeeModel();
        employeeModel.setEmail(email);
        return FeedbackModel.FeedbackInfo.builder().id(1L).itemId(2L)
                .createdBy(employeeRepositoryService.save(employeeModel).block().getId()).build();
    }

    @Test
    void onlyEventTypesWithAnEmailSendOneAndAModelSubjectReplacesTheTypes() throws Exception {
        String creatorEmail = unique("creator");
        FeedbackModel.FeedbackInfo feedbackInfo = feedbackOfNewCreator(creatorEmail);
        notificationEventPublisher.publishEvent(new NotificationEvent(this, NotificationEvent.NotificationEventType.TASK_CREATED, Map.of("data", feedbackInfo)));
        notificationEventPublisher.publishEvent(new NotificationEvent(this, NotificationEvent.NotificationEventType.FEEDBACK_UPDATED,
                Map.of("data", feedbackInfo, "subject", "Please look again")));

        MimeMessage email = awaitEmailsTo(creatorEmail, 1).get(0);
        assertEquals("Please look again", email.getSubject());
        assertTrue(text(email).contains("http://localhost:8080/project/details/2"));
        // After the pause the count must still be one, which shows the TASK_CREATED event sent
        // nothing and the update sent no second copy.
        Thread.sleep(500);
        awaitEmailsTo(creatorEmail, 1);
    }

    @Test
    void notifySupportSendsTheCriticalAlert() throws Exception {
        // The service name "db" and the 15 minutes fill the subject checked below, and the message
        // text goes into the body.
        emailNotificationManager.notifySupport("db", "No answer since 20:00", 15);
        MimeMessage email = awaitEmailsTo("support@mail.example", 1).get(0);
        assertEquals("[CRITICAL] : Service Down - db, Last Seen In Mins : 15", email.getSubject());
        assertTrue(text(email).contains("No answer since 20:00"));
    }
}
