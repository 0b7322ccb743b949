/*
 * Declares the reactive feedback operations: creating, updating, activating, listing and removing
 * feedbacks, and reading, answering, changing status of, reminding and removing the requests sent
 * to people. Single results come back as a Mono holding a response or a success flag, and list
 * returns a Flux.
 */
package com.fs.ps.app.application.services.port;

import com.fs.ps.app.application.services.request.feedback.FeedbackRequest;
import com.fs.ps.app.application.services.request.feedback.FeedbackRequestRequest;
import com.fs.ps.app.application.services.response.GeneralResponse;
import com.fs.ps.app.application.services.response.feedback.FeedbackRequestResponse;
import com.fs.ps.app.application.services.response.feedback.FeedbackResponse;

import java.time.LocalDateTime;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

public interface IFeedbackService {

    Mono<FeedbackResponse> create(FeedbackRequest feedbackRequest);

    Mono<FeedbackResponse> update(FeedbackRequest feedbackRequest);

    /**
     * isActive is a boxed Boolean, so callers may pass null.
     */
    Mono<GeneralResponse> activateFeedback(Long feedbackId, Boolean isActive);

    Flux<FeedbackResponse> list(String type, Long itemId);

    Mono<GeneralResponse> remove(Long feedbackId);

    Mono<FeedbackResponse> getFeedbackById(Long feedbackId);

    Mono<FeedbackRequestResponse> getFeedbackByRequestId(Long feedbackRequestId, String key);

    Mono<FeedbackRequestResponse> updateFeedbackByRequestStatus(Long feedbackRequestId, String statusString, Long employeeId, LocalDateTime expiryDate);

    Mono<FeedbackRequestResponse> updateFeedbackRequest(FeedbackRequestRequest feedbackRequestRequest, String key);

    Mono<GeneralResponse> removeFeedbackRequest(Long feedbackRequestId);

    Mono<GeneralResponse> remindFeedbackRequest(Long feedbackRequestId);
}
