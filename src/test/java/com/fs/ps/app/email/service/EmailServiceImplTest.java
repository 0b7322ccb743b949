/*
 * Integration tests for the email service call sendEmailMessage with templates from one builder
 * helper and check what arrives. Mail is read back over SMTP through the IntegrationTest helpers,
 * or as request lines printed by a stub HTTP service that runs as a child process. Two tests
 * change flags on the shared EmailSenderConfig bean and reset them in finally blocks, so later
 * tests run with mail on and the remote service off. The remote-service test also checks the REST
 * client's health report before, during and after the stub runs.
 */
package com.fs.ps.app.email.service;

import com.fs.ps.app.IntegrationTest;
import com.fs.ps.app.domain.model.feedback.FeedbackModel;
import com.fs.ps.app.email.rest.config.properties.EmailSenderConfig;
import com.fs.ps.app.email.rest.rest.EmailRestClient;
import com.fs.ps.app.notification.email.info.EmailTemplateInfo;

import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EmailServiceImplTest extends IntegrationTest {

    @Autowired
    private EmailServiceImpl emailService;
    @Autowired
    private EmailSenderConfig emailSenderConfig;
    @Autowired
    private EmailRestClient emailRestClient;

    /**
     * Each call renders the same template with a feedback of id 7 and a fixed project link, which
     * the body assertions look for. Set.of rejects duplicate addresses, and a call with no
     * addresses gives an empty recipient set.
     */
    private static EmailTemplateInfo email(String subject, String senderName, String... toEmails) {
        return EmailTemplateInfo.builder()
                .toList(Set.of(toEmails))
                .senderName(senderName)
                .subject(subject)
                .templateName("feedbackRequestGeneral")
                .emailType("FEEDBACK_UPDATED")
                .groupName("default")
                .model(Map.of("data", FeedbackModel.FeedbackInfo.builder().id(7L).build(), "link", "http://localhost:8080/project/details/2"))
                .build();
    }

    @Test
    void sendsOverSmtpWithBothPartsTheFromAddressAndBcc() throws Exception {
        String first = unique("first");
        String second = unique("second");
        String copy = unique("copy");
        EmailTemplateInfo emailTemplateInfo = email("Changed", "Team Lead", first, second);
        emailTemplateInfo.setCcList(Set.of(copy));
        emailService.sendEmailMessage(emailTemplateInfo);

        MimeMessage email = awaitEmailsTo(first, 1).get(0);
        // The display name comes from senderName, but the address is the configured sender.
        assertEquals(new InternetAddress("noreply@mail.example", "Team Lead"), email.getFrom()[0]);
        assertTrue(InternetAddress.toString(email.getRecipients(MimeMessage.RecipientType.TO)).contains(second));
        assertEquals(copy, InternetAddress.toString(email.getRecipients(MimeMessage.RecipientType.CC)));
        assertTrue(text(email).contains("Feedback 7 has changed."));
        assertTrue(text(email).contains("<a href=\"http://localhost:8080/project/details/2\">"));
        // one delivery to each of the two, the cc and the configured bcc
        assertEquals(4, greenMail.getReceivedMessagesForDomain("mail.example").length);

        String third = unique("third");
        // With a null sender name the configured default is used, which shows here as "Back end".
        emailService.sendEmailMessage(email("Changed", null, third));
        assertEquals(new InternetAddress("noreply@mail.example", "Back end"), awaitEmailsTo(third, 1).get(0).getFrom()[0]);
    }

    @Test
    void sendsNothingWithoutRecipientsOrWithMailDisabled() throws Exception {
        // with no recipients the service stops before the mail sender, which would refuse the message
        emailService.sendEmailMessage(email("Changed", null));
        String disabled = unique("disabled");
        emailSenderConfig.setEnabled(false);
        try {
            emailService.sendEmailMessage(email("Changed", null, disabled));
        } finally {
            emailSenderConfig.setEnabled(true);
        }
        // The pause gives any wrongly sent mail time to arrive before the test asks for none at
        // this address.
        Thread.sleep(500);
        awaitEmailsTo(disabled, 0);
    }

    @Test
    void sendsThroughTheRemoteServiceAndReportsItsHealth() throws Exception {
        // The stub is not running yet, so the client's health check reports FAILED.
        assertEquals("FAILED", emailRestClient.getHealth().block().getStatus());
        // with the service down, the email goes over SMTP instead
        emailSenderConfig.setEmailServiceEnabled(true);
        String fallback = unique("fallback");
        try {
            emailService.sendEmailMessage(email("Through the service", null, fallback));
            awaitEmailsTo(fallback, 1);
        } finally {
            emailSenderConfig.setEmailServiceEnabled(false);
        }
        // The stub runs as a single-file source program under the same java launcher as the tests,
        // on port 8091 with the send path. Its stderr is merged, so every line it prints lands in
        // one stream.
        Process stub = new ProcessBuilder(ProcessHandle.current().info().command().orElse("java"), "stubs/EmailServiceStub.java", "8091", "/email/send")
                .redirectErrorStream(true).start();
        BlockingQueue<String> stubOutput = new LinkedBlockingQueue<>();
        // A daemon thread copies each output line into the queue, so the test can wait for lines
        // with a timeout, and the thread cannot keep the JVM alive.
        Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(stub.getInputStream())).lines().forEach(stubOutput::add));
        reader.setDaemon(true);
        reader.start();
        try {
            // The first line is the listening message, printed only after server.start, so once it
            // arrives the health endpoint answers UP. A null after 60 seconds fails the test.
            assertNotNull(stubOutput.poll(60, TimeUnit.SECONDS));
            assertEquals("UP", emailRestClient.getHealth().block().getStatus());

            emailSenderConfig.setEmailServiceEnabled(true);
            String to = unique("remote");
            emailService.sendEmailMessage(email("Through the service", "Team Lead", to));
            // The stub prints a RECEIVED line only for a POST to the send path with a non-empty
            // bearer token, so these checks also cover the authorization header.
            String received = stubOutput.poll(10, TimeUnit.SECONDS);
            assertTrue(received.startsWith("RECEIVED "));
            assertTrue(received.contains("\"subject\":\"Through the service\""));
            assertTrue(received.contains("\"to\":[\"" + to + "\"]"));
            assertTrue(received.contains("\"fromName\":\"Team Lead\""));
            assertTrue(received.contains("\"fromEmail\":\"noreply@mail.example\""));
            assertTrue(received.contains("Feedback 7 has changed."));
        } finally {
            emailSenderConfig.setEmailServiceEnabled(false);
            // Destroying the process and waiting for it frees the port, so the last health check
            // sees the service down again.
            stub.destroy();
            stub.waitFor();
        }
        assertEquals("FAILED", emailRestClient.getHealth().block().getStatus());
    }
}
