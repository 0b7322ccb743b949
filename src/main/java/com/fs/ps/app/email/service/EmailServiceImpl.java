/*
 * Sends one notification email from template info, either through the remote email service or
 * through the local JavaMailSender. sendEmailMessage stops early when there are no recipients or
 * mail is switched off. It then renders the HTML and plain-text bodies and picks the route from
 * the emailServiceEnabled flag. The MimeMessage and its helper are created before that choice, so
 * the SMTP path in sendEmail can fill them in, including as a fallback when the remote call
 * fails. The sender name comes from the template info when present and otherwise from
 * configuration, while BCC always comes from configuration.
 */
package com.fs.ps.app.email.service;

import com.fs.ps.app.common.security.JwtTokenUtils;
import com.fs.ps.app.common.util.StringUtils;
import com.fs.ps.app.config.ApplicationConfiguration;
import com.fs.ps.app.email.rest.config.properties.EmailSenderConfig;
import com.fs.ps.app.email.rest.dto.EmailRequest;
import com.fs.ps.app.email.rest.rest.EmailRestClient;
import com.fs.ps.app.notification.email.IEmailService;
import com.fs.ps.app.notification.email.info.EmailTemplateInfo;

import jakarta.mail.MessagingException;
import jakarta.mail.internet.MimeMessage;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.Set;

import jakarta.annotation.PostConstruct;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Service;
import org.thymeleaf.context.Context;
import org.thymeleaf.spring6.SpringTemplateEngine;

import reactor.core.publisher.Mono;

@Service
@Slf4j
public class EmailServiceImpl implements IEmailService
{
    @Autowired
    private JavaMailSender javaMailSender;

    @Autowired
    private JwtTokenUtils jwtTokenUtils;

    @Autowired
    private EmailSenderConfig emailSenderConfig;

    @Autowired
    private EmailRestClient emailRestClient;

    @Autowired
    private SpringTemplateEngine htmlTemplateEngine;

    @Autowired
    private SpringTemplateEngine textTemplateEngine;

    @Autowired
    private ApplicationConfiguration applicationConfiguration;

    @Override
    @SneakyThrows
    public void sendEmailMessage(EmailTemplateInfo emailTemplateInfo)
    {
        // A null or empty recipient list returns silently, before the enabled check, so nothing is
        // logged.
        if (CollectionUtils.isEmpty(emailTemplateInfo.getToList())) {return;}

        if (!emailSenderConfig.isEnabled()) {
            log.error("****** EMAIL DISABLED ******");
            return;
        }

        MimeMessage message = javaMailSender.createMimeMessage();

        // MIXED_RELATED multipart mode with UTF-8 lets sendEmail set both a plain-text and an HTML
        // part on the same message.
        MimeMessageHelper helper = new MimeMessageHelper(message,
                MimeMessageHelper.MULTIPART_MODE_MIXED_RELATED, StandardCharsets.UTF_8.name());

        Context context = new Context();
        context.setVariables(emailTemplateInfo.getModel());
        // Set after the model, so a model entry named hostName or applicationName is overwritten.
        context.setVariable("hostName", applicationConfiguration.getHostName());
        context.setVariable("applicationName", applicationConfiguration.getApplicationName());

        String htmlText = "";
        String plainText = "";

        // A raw body fills both versions with the same text; with neither a body nor a template,
        // both stay empty strings.
        if (StringUtils.isNotEmpty(emailTemplateInfo.getBody())) {
            htmlText = emailTemplateInfo.getBody();
            plainText = emailTemplateInfo.getBody();
        }

        // A template, when given, takes precedence over the raw body
        if (Objects.nonNull(emailTemplateInfo.getTemplateName())) {
            // Both engines render the same template name with the same context, giving the HTML
            // and plain-text versions.
            htmlText = htmlTemplateEngine.process(emailTemplateInfo.getTemplateName(), context);
            plainText = textTemplateEngine.process(emailTemplateInfo.getTemplateName(), context);
        }

        if (emailSenderConfig.isEmailServiceEnabled()) {
            log.warn("****** EMAIL SENDING FROM SERVICE ******");

            EmailRequest emailRequest = EmailRequest.builder()
                    .header(EmailRequest.Header.builder()
                            .clientId(emailSenderConfig.getClientId())
                            .emailType(emailTemplateInfo.getEmailType())
                            .groupName(emailTemplateInfo.getGroupName())
                            .build())
                    .fromEmail(emailSenderConfig.getFromEmail())
                    .fromName(Objects.nonNull(emailTemplateInfo.getSenderName()) ?
                            emailTemplateInfo.getSenderName() : emailSenderConfig.getFromName())
                    .to(emailTemplateInfo.getToList())
                    .cc(emailTemplateInfo.getCcList())
                    .bcc(StringUtils.isNotEmpty(emailSenderConfig.getBcc()) ? Set.of(emailSenderConfig.getBcc()) : null)
                    .subject(emailTemplateInfo.getSubject())
                    .plainText(plainText)
                    .htmlContent(htmlText)
                    .build();
            try {
                // The token is generated for the configured client id with a fixed lifetime
                // argument. subscribe() starts the POST without waiting, so this method returns
                // before the service responds; an error answer or an unreachable service falls
                // back to the local mail sender then.
                emailRestClient.sendMessage(emailRequest, jwtTokenUtils
                        .generateToken(36000L, emailSenderConfig.getClientId()))
                        .onErrorResume(error -> Mono.fromCallable(() -> {
                            log.error("UNABLE TO SEND EMAIL FROM SERVICE : Request " + emailRequest);
                            sendEmail(emailTemplateInfo, message, helper, emailRequest.getHtmlContent(), emailRequest.getPlainText());
                            return null;
                        }))
                        .subscribe();
            } catch (Exception e) {
                // Fall back to sending through the local mail sender
                log.error("UNABLE TO SEND EMAIL FROM SERVICE : Request " + emailRequest);
                sendEmail(emailTemplateInfo, message, helper, htmlText, plainText);
            }
        } else {
            sendEmail(emailTemplateInfo, message, helper, htmlText, plainText);
        }
    }

    private void sendEmail(EmailTemplateInfo emailTemplateInfo,
                           MimeMessage message,
                           MimeMessageHelper helper,
                           String htmlText,
                           String plainText) throws MessagingException, UnsupportedEncodingException {
        log.warn("****** EMAIL SENDING FROM SYSTEM ******");
        // Null recipient lists are skipped rather than passed to the helper.
        if(emailTemplateInfo.getToList() != null) {
            helper.setTo(emailTemplateInfo.getToList().toArray(new String[0]));
        }
        if(emailTemplateInfo.getCcList() != null) {
            helper.setCc(emailTemplateInfo.getCcList().toArray(new String[0]));
        }
        if(StringUtils.isNoneBlank(emailSenderConfig.getBcc())) {
            helper.setBcc(emailSenderConfig.getBcc());
        }
        // The plain text becomes the fallback part and the HTML the preferred alternative.
        helper.setText(plainText, htmlText);
        helper.setSubject(emailTemplateInfo.getSubject());
        // The sender address always comes from configuration; only the display name can be
        // overridden per message.
        helper.setFrom(emailSenderConfig.getFromEmail(),
                Objects.nonNull(emailTemplateInfo.getSenderName()) ?
                        emailTemplateInfo.getSenderName() : emailSenderConfig.getFromName());

        javaMailSender.send(message);
    }

    @PostConstruct
    public void initialize() {
        log.warn("Email Enabled : " + emailSenderConfig.isEnabled());
        log.warn("Email Service Enabled : " + emailSenderConfig.isEmailServiceEnabled());
    }
}
