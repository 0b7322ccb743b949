/*
 * Runs the feedback service against the database and the GreenMail server of the base class.
 * Before each test, a new creator employee with a unique address and a new PROJECT template are
 * stored. Each test then creates feedbacks asked of people with unique addresses and checks the
 * results through the service, the repository stores and the emails caught for those addresses.
 * The creator's id also serves as the feedback's item id, so the item listing and the per-template
 * report count only the rows a test makes itself.
 */
package com.fs.ps.app.application.services.impl;

import com.fs.ps.app.IntegrationTest;
import com.fs.ps.app.application.services.request.feedback.FeedbackRequest;
import com.fs.ps.app.application.services.request.feedback.FeedbackRequestRequest;
import com.fs.ps.app.application.services.response.feedback.FeedbackRequestResponse;
import com.fs.ps.app.application.services.response.feedback.FeedbackResponse;
import com.fs.ps.app.common.exception.BaseException;
import com.fs.ps.app.domain.model.EmployeeModel;
import com.fs.ps.app.domain.model.feedback.FeedbackRequestModel;
import com.fs.ps.app.domain.model.feedback.FeedbackTemplateModel;
import com.fs.ps.app.domain.repository.service.EmployeeRepositoryService;
import com.fs.ps.app.domain.repository.service.FeedbackRepositoryService;

import jakarta.mail.internet.MimeMessage;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FeedbackServiceTest extends IntegrationTest {

    @Autowired
    private FeedbackService feedbackService;
    @Autowired
    private EmployeeRepositoryService employeeRepositoryService;

    /**
     * These three are set anew before every test, so no test sees another test's creator or
     * template.
     */
    private Long creatorId;
    private String creatorEmail;
    private Long templateId;

    @BeforeEach
    void createCreatorAndTemplate() {
        creatorEmail = unique("creator");
        EmployeeModel employeeModel = new EmployeeModel();
        employeeModel.setEmail(creatorEmail);
        // Saving without an id inserts, and block returns the stored employee with its generated
        // id.
        creatorId = employeeRepositoryService.save(employeeModel).block().getId();
        FeedbackTemplateModel feedbackTemplateModel = new FeedbackTemplateModel();
        feedbackTemplateModel.setName("Project review");
        feedbackTemplateModel.setType(FeedbackTemplateModel.Type.PROJECT);
        // The static getter works here because the Spring context has already created
        // FeedbackRepositoryService.
        templateId = FeedbackRepositoryService.getTemplateOperations().save(feedbackTemplateModel).block().getId();
    }

    /**
     * A feedback on the item numbered as the creator, asked of the given people.
     */
    private FeedbackRequest feedbackRequest(LocalDateTime expiryDate, String... personEmails) {
        FeedbackRequest feedbackRequest = new FeedbackRequest();
        feedbackRequest.setName("Review");
        feedbackRequest.setTemplateId(templateId);
        // The item id is the creator's id, which is new for each test, so the item's feedbacks are
        // only this test's.
        feedbackRequest.setItemId(creatorId);
        feedbackRequest.setItemName("Project " + creatorId);
        feedbackRequest.setEmailSubject("Your view on project " + creatorId);
        feedbackRequest.setActive(true);
        feedbackRequest.setCreatedBy(creatorId);
        feedbackRequest.setExpiryDate(expiryDate);
        feedbackRequest.setFeedbackRequestInfos(Stream.of(personEmails).map(personEmail -> {
            FeedbackRequestModel.FeedbackRequestInfo feedbackRequestInfo = new FeedbackRequestModel.FeedbackRequestInfo();
            feedbackRequestInfo.setPersonEmail(personEmail);
            feedbackRequestInfo.setPersonName(personEmail.substring(0, personEmail.indexOf('-')));
            return feedbackRequestInfo;
        }).collect(Collectors.toList()));
        return feedbackRequest;
    }

    private FeedbackResponse create(LocalDateTime expiryDate) {
        // A null expiry is used where the keys must stay valid, and a past one where they must
        // expire.
        return feedbackService.create(feedbackRequest(expiryDate, unique("alice"), unique("bob"))).block();
    }

    @Test
    void createStoresTheFeedbackAndEmailsTheCreatorAndEachPerson() throws Exception {
        FeedbackResponse created = create(null);
        assertEquals(creatorEmail, created.getRequestedEmployeeInfo().getEmail());

        FeedbackResponse stored = feedbackService.getFeedbackById(created.getId()).block();
        assertEquals("Project review", stored.getFeedbackTemplateInfo().getName());
        // Two people were asked, so there are two requests, each REQUESTED and each with a key.
        assertEquals(2, stored.getFeedbackRequestInfos().size());
        stored.getFeedbackRequestInfos().forEach(feedbackRequestInfo -> {
            assertEquals(FeedbackRequestModel.Status.REQUESTED, feedbackRequestInfo.getStatus());
            assertNotNull(feedbackRequestInfo.getKey());
        });

        // awaitEmailsTo asserts exactly one email, so a duplicate to the creator would also fail
        // the test.
        assertEquals("Feedback Request Created", awaitEmailsTo(creatorEmail, 1).get(0).getSubject());
        for (FeedbackRequestModel.FeedbackRequestInfo feedbackRequestInfo : stored.getFeedbackRequestInfos()) {
            MimeMessage email = awaitEmailsTo(feedbackRequestInfo.getPersonEmail(), 1).get(0);
            assertEquals("Your view on project " + creatorId, email.getSubject());
            // text joins the plain and HTML parts, so the link with the request's id and key may
            // appear in either.
            assertTrue(text(email).contains("/document/feedback/request/" + feedbackRequestInfo.getId() + "?key=" + feedbackRequestInfo.getKey()));
        }
    }

    @Test
    void updateChangesTheFeedbackAndAddsRequests() {
        FeedbackResponse created = create(null);
        FeedbackRequest update = feedbackRequest(null, unique("carol"));
        update.setId(created.getId());
        update.setName("Renamed");
        // The update lists Carol plus the two stored requests with their ids, so the result keeps
        // both and adds one: 2 + 1 = 3.
        update.getFeedbackRequestInfos().addAll(created.getFeedbackRequestInfos());

        FeedbackResponse updated = feedbackService.update(update).block();
        assertEquals("Renamed", updated.getName());
        assertEquals(creatorId, updated.getCreatedBy());
        assertEquals(3, updated.getFeedbackRequestInfos().size());
    }

    @Test
    void activateFeedbackStoresTheFlag() {
        FeedbackResponse created = create(null);
        // Turns the flag off, then reads it back from storage to check it was stored and not just
        // returned.
        assertTrue(feedbackService.activateFeedback(created.getId(), false).block().isSuccess());
        assertFalse(feedbackService.getFeedbackById(created.getId()).block().isActive());
    }

    @Test
    void unknownIdsGiveTheNamedErrors() {
        // No emails are given, so the request has no people; -1 is used as an id that no row has.
        FeedbackRequest unknown = feedbackRequest(null);
        unknown.setId(-1L);
        assertErrorCode(BaseException.ErrorCode.NOT_FOUND, feedbackService.update(unknown));
        assertErrorCode(BaseException.ErrorCode.ACTIVATE_FAILED, feedbackService.activateFeedback(-1L, true));
        assertErrorCode(BaseException.ErrorCode.NOT_FOUND, feedbackService.getFeedbackById(-1L));
        assertErrorCode(BaseException.ErrorCode.NOT_FOUND, feedbackService.getFeedbackByRequestId(-1L, null));
        // collectList turns the Flux into a Mono so the base helper can block on it; an item
        // without feedbacks is an error, not an empty list.
        assertErrorCode(BaseException.ErrorCode.NOT_FOUND, feedbackService.list("PROJECT", -1L).collectList());
        // Reminding an unknown request reports failure in its result rather than as an error.
        assertFalse(feedbackService.remindFeedbackRequest(-1L).block().isSuccess());
    }

    @Test
    void listGivesTheItemsFeedbacksWithRequestsCreatorAndTemplate() {
        create(null);
        List<FeedbackResponse> listed = feedbackService.list("PROJECT", creatorId).collectList().block();
        assertEquals(1, listed.size());
        assertEquals(2, listed.get(0).getFeedbackRequestInfos().size());
        assertEquals(creatorEmail, listed.get(0).getRequestedEmployeeInfo().getEmail());
        assertEquals("Project review", listed.get(0).getFeedbackTemplateInfo().getName());
    }

    @Test
    @SuppressWarnings("unchecked")
    void reportGroupsTheRequestsByTemplateAndFeedback() {
        // The window starts a minute before and ends a minute after the two creations, so all four
        // requests fall in it; the template is new, so no other test's requests appear under its
        // id.
        LocalDateTime startTime = LocalDateTime.now().minusMinutes(1);
        FeedbackResponse first = create(null);
        FeedbackResponse second = create(null);

        Map<String, Object> report = feedbackService.list(FeedbackTemplateModel.Type.PROJECT, startTime, LocalDateTime.now().plusMinutes(1)).block();
        Map<Long, Map<Long, List<FeedbackRequestModel.FeedbackRequestInfo>>> feedbackRequestInfoMap =
                (Map<Long, Map<Long, List<FeedbackRequestModel.FeedbackRequestInfo>>>) report.get("feedbackRequestInfoMap");
        // The report nests template id, then feedback id, then that feedback's requests: two
        // feedbacks with two requests each.
        assertEquals(2, feedbackRequestInfoMap.get(templateId).size());
        assertEquals(2, feedbackRequestInfoMap.get(templateId).get(first.getId()).size());
        assertEquals(2, feedbackRequestInfoMap.get(templateId).get(second.getId()).size());
        Map<Long, FeedbackTemplateModel.FeedbackTemplateInfo> feedbackTemplateInfoMap =
                (Map<Long, FeedbackTemplateModel.FeedbackTemplateInfo>) report.get("feedbackTemplateInfoMap");
        assertEquals("Project review", feedbackTemplateInfoMap.get(templateId).getName());
    }

    @Test
    void removalsDeleteTheRequestAndTheFeedbackWithItsRequests() {
        FeedbackResponse created = create(null);
        Long feedbackRequestId = created.getFeedbackRequestInfos().get(0).getId();
        assertTrue(feedbackService.removeFeedbackRequest(feedbackRequestId).block().isSuccess());
        // One of the two requests is gone: 2 - 1 = 1.
        assertEquals(1, FeedbackRepositoryService.getRequestOperations().findByFeedbackId(created.getId()).count().block());

        assertTrue(feedbackService.remove(created.getId()).block().isSuccess());
        assertErrorCode(BaseException.ErrorCode.NOT_FOUND, feedbackService.getFeedbackById(created.getId()));
        // Removing the feedback also removed its remaining request.
        assertEquals(0, FeedbackRepositoryService.getRequestOperations().findByFeedbackId(created.getId()).count().block());
    }

    @Test
    void getFeedbackByRequestIdTakesOnlyThePersonsValidKey() {
        FeedbackResponse created = create(null);
        FeedbackRequestModel.FeedbackRequestInfo alice = created.getFeedbackRequestInfos().get(0);
        FeedbackRequestModel.FeedbackRequestInfo bob = created.getFeedbackRequestInfos().get(1);

        FeedbackRequestResponse found = feedbackService.getFeedbackByRequestId(alice.getId(), alice.getKey()).block();
        assertEquals(alice.getPersonEmail(), found.getPersonEmail());
        assertEquals(created.getId(), found.getFeedbackInfo().getId());
        assertEquals("Project review", found.getFeedbackTemplateInfo().getName());
        // Bob's valid key does not open Alice's request and is reported as TOKEN_EXPIRED.
        assertErrorCode(BaseException.ErrorCode.TOKEN_EXPIRED, feedbackService.getFeedbackByRequestId(alice.getId(), bob.getKey()));

        // A correct key is refused once the feedback's expiry, here a minute ago, has passed.
        FeedbackRequestModel.FeedbackRequestInfo expired = create(LocalDateTime.now().minusMinutes(1)).getFeedbackRequestInfos().get(0);
        assertErrorCode(BaseException.ErrorCode.TOKEN_EXPIRED, feedbackService.getFeedbackByRequestId(expired.getId(), expired.getKey()));
    }

    @Test
    void updateFeedbackRequestStoresTheAnswersAndEmailsTheCreator() throws Exception {
        FeedbackResponse created = create(null);
        FeedbackRequestModel.FeedbackRequestInfo alice = created.getFeedbackRequestInfos().get(0);
        FeedbackRequestRequest answers = new FeedbackRequestRequest();
        answers.setId(alice.getId());
        answers.setFeedbackDataList(List.of(Map.of("question", "How was it?", "answer", "Good")));
        // The second request's key is refused for the first request before the right key is tried.
        assertErrorCode(BaseException.ErrorCode.TOKEN_EXPIRED,
                feedbackService.updateFeedbackRequest(answers, created.getFeedbackRequestInfos().get(1).getKey()));

        FeedbackRequestResponse received = feedbackService.updateFeedbackRequest(answers, alice.getKey()).block();
        assertEquals(FeedbackRequestModel.Status.RECEIVED, received.getStatus());
        assertNotNull(received.getReceivedDate());
        // The answers are stored as JSON text, so the test looks for the serialized pair.
        assertTrue(received.getFeedbackData().contains("\"answer\":\"Good\""));

        // Three emails reach the creator: the creation notice plus two with the received subject.
        List<MimeMessage> toCreator = awaitEmailsTo(creatorEmail, 3);
        assertEquals(2, toCreator.stream().filter(email -> hasSubject(email, "Feedback Response Received")).count());
    }

    @Test
    void updateFeedbackByRequestStatusSendsTheRequestAgainWithANewKey() throws Exception {
        FeedbackResponse created = create(null);
        FeedbackRequestModel.FeedbackRequestInfo alice = created.getFeedbackRequestInfos().get(0);

        // Re-requests Alice's request as the creator, with a new expiry a week ahead.
        FeedbackRequestResponse updated = feedbackService.updateFeedbackByRequestStatus(alice.getId(), "REQUESTED", creatorId, LocalDateTime.now().plusDays(7)).block();
        assertEquals(creatorId, updated.getModifiedBy());
        // A fresh key replaces the old one, and the next line shows the new key is accepted.
        assertNotEquals(alice.getKey(), updated.getKey());
        assertNotNull(feedbackService.getFeedbackByRequestId(alice.getId(), updated.getKey()).block());

        // Creator: the creation notice plus the status update; Alice: the first request plus the
        // resent one.
        assertTrue(awaitEmailsTo(creatorEmail, 2).stream().anyMatch(email -> hasSubject(email, "Feedback Request Status Updated")));
        awaitEmailsTo(alice.getPersonEmail(), 2);
    }

    @Test
    void remindFeedbackRequestEmailsThePersonAgain() throws Exception {
        FeedbackResponse created = create(null);
        FeedbackRequestModel.FeedbackRequestInfo alice = created.getFeedbackRequestInfos().get(0);
        assertTrue(feedbackService.remindFeedbackRequest(alice.getId()).block().isSuccess());
        // The first request email plus the reminder makes two.
        awaitEmailsTo(alice.getPersonEmail(), 2);
    }

    /**
     * Wraps the checked exception of getSubject so the check can be used inside a stream lambda.
     */
    private static boolean hasSubject(MimeMessage email, String subject) {
        try {
            return subject.equals(email.getSubject());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
