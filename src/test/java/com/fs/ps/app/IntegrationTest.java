package com.fs.ps.app;

import com.fs.ps.app.common.exception.BaseException;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Message;
import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.boot.test.context.SpringBootTest;

import reactor.core.publisher.Mono;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The started program against the local PostgreSQL, with GreenMail as its SMTP server (new for each test).
 * Its ports differ from the ones of a local run, so that tests and a running program don't meet.
 */
@SpringBootTest(properties = {"spring.mail.port=3125", "mail.client.host=http://localhost:8091"})
public abstract class IntegrationTest {

    @RegisterExtension
    protected static GreenMailExtension greenMail = new GreenMailExtension(new ServerSetup(3125, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));

    protected static String unique(String name) {
        return name + "-" + System.nanoTime() + "@mail.example";
    }

    /**
     * The distinct emails to the address (a bcc copy is not counted again), waiting up to ten seconds for
     * the given number; each test sends to addresses of its own, so that a late email of another test is
     * never counted.
     */
    protected static List<MimeMessage> awaitEmailsTo(String address, int count) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        List<MimeMessage> emails;
        do {
            Thread.sleep(100);
            Map<String, MimeMessage> byMessageId = new LinkedHashMap<>();
            for (MimeMessage message : greenMail.getReceivedMessages()) {
                if (InternetAddress.toString(message.getRecipients(Message.RecipientType.TO)).contains(address)) {
                    byMessageId.putIfAbsent(message.getMessageID(), message);
                }
            }
            emails = new ArrayList<>(byMessageId.values());
        } while (emails.size() < count && System.currentTimeMillis() < deadline);
        assertEquals(count, emails.size());
        return emails;
    }

    /**
     * Every text part of the email, the plain and the HTML one, one after the other.
     */
    protected static String text(Part part) throws Exception {
        Object content = part.getContent();
        if (content instanceof Multipart multipart) {
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < multipart.getCount(); i++) {
                text.append(text(multipart.getBodyPart(i)));
            }
            return text.toString();
        }
        return String.valueOf(content);
    }

    protected static void assertErrorCode(BaseException.ErrorCode errorCode, Mono<?> call) {
        assertEquals(errorCode, assertThrows(BaseException.class, call::block).getErrorCode());
    }
}
