/*
 * Stores feedbacks, and builds two nested stores, one for feedback requests and one for templates,
 * on the same entity template. The constructor puts them into static fields, so the static getters
 * return null until Spring has created this service, and the fields are replaced whenever another
 * instance is made. The request store keeps a reference to this service, so its list can fetch
 * each request's feedback and merge both into info objects.
 */
package com.fs.ps.app.domain.repository.service;

import com.fs.ps.app.domain.model.feedback.FeedbackModel;
import com.fs.ps.app.domain.model.feedback.FeedbackRequestModel;
import com.fs.ps.app.domain.model.feedback.FeedbackTemplateModel;

import java.time.LocalDateTime;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.BeanUtils;
import org.springframework.data.r2dbc.core.R2dbcEntityTemplate;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * Feedbacks in the feedback table; their requests and templates are reached through the static
 * operations, which are set up when this service is created.
 */
@Service
public class FeedbackRepositoryService extends BaseRepositoryService<FeedbackModel> {

    private static FeedbackRequestOperations requestOperations;
    private static FeedbackTemplateOperations templateOperations;

    public FeedbackRepositoryService(R2dbcEntityTemplate template) {
        super(template, FeedbackModel.class);
        requestOperations = new FeedbackRequestOperations(template, this);
        templateOperations = new FeedbackTemplateOperations(template);
    }

    public static FeedbackRequestOperations getRequestOperations() {
        return requestOperations;
    }

    public static FeedbackTemplateOperations getTemplateOperations() {
        return templateOperations;
    }

    /**
     * The feedbacks on one item whose template is of the given type.
     */
    public Flux<FeedbackModel> list(FeedbackTemplateModel.Type type, Long itemId) {
        // The template join filters by its type, matched by enum name such as PROJECT; a null type
        // or item id fails before the query runs, since type.name() and Map.of throw on null.
        return select("SELECT f.* FROM feedback f JOIN feedback_template t ON t.id = f.template_id"
                        + " WHERE t.type = :type AND f.item_id = :itemId ORDER BY f.id",
                Map.of("type", type.name(), "itemId", itemId));
    }

    public static class FeedbackRequestOperations extends BaseRepositoryService<FeedbackRequestModel> {

        private final FeedbackRepositoryService feedbackRepositoryService;

        FeedbackRequestOperations(R2dbcEntityTemplate template, FeedbackRepositoryService feedbackRepositoryService) {
            super(template, FeedbackRequestModel.class);
            this.feedbackRepositoryService = feedbackRepositoryService;
        }

        public Flux<FeedbackRequestModel> findByFeedbackId(Long feedbackId) {
            return findBy("feedback_id", feedbackId);
        }

        public Mono<Void> removeByFeedbackId(Long feedbackId) {
            return removeBy("feedback_id", feedbackId);
        }

        /**
         * The requests sent between the two times on feedbacks whose template is of the given type, each
         * with its feedback.
         */
        public Flux<FeedbackRequestModel.FeedbackRequestInfo> list(FeedbackTemplateModel.Type type, LocalDateTime startTime, LocalDateTime endTime) {
            // BETWEEN includes both ends of the window. Rows come in request id order, and
            // concatMap keeps that order, looking up each feedback only after the previous one; a
            // request whose feedback is not found yields no element, so it drops out of the
            // result.
            return select("SELECT r.* FROM feedback_request r JOIN feedback f ON f.id = r.feedback_id"
                            + " JOIN feedback_template t ON t.id = f.template_id"
                            + " WHERE t.type = :type AND r.requested_date BETWEEN :startTime AND :endTime ORDER BY r.id",
                    Map.of("type", type.name(), "startTime", startTime, "endTime", endTime))
                    .concatMap(feedbackRequestModel -> feedbackRepositoryService.findById(feedbackRequestModel.getFeedbackId())
                            .map(feedbackModel -> {
                                FeedbackRequestModel.FeedbackRequestInfo feedbackRequestInfo = new FeedbackRequestModel.FeedbackRequestInfo();
                                // copyProperties copies the properties the two classes share by
                                // name: first the request's into the request info, then the
                                // feedback's into its own info object.
                                BeanUtils.copyProperties(feedbackRequestModel, feedbackRequestInfo);
                                FeedbackModel.FeedbackInfo feedbackInfo = new FeedbackModel.FeedbackInfo();
                                BeanUtils.copyProperties(feedbackModel, feedbackInfo);
                                feedbackRequestInfo.setFeedbackInfo(feedbackInfo);
                                return feedbackRequestInfo;
                            }));
        }
    }

    public static class FeedbackTemplateOperations extends BaseRepositoryService<FeedbackTemplateModel> {

        FeedbackTemplateOperations(R2dbcEntityTemplate template) {
            super(template, FeedbackTemplateModel.class);
        }

        public Flux<FeedbackTemplateModel> list(Set<Long> templateIds) {
            // Looks up the ids one at a time in the set's iteration order; an id without a
            // template adds nothing.
            return Flux.fromIterable(templateIds).concatMap(this::findById);
        }
    }
}
