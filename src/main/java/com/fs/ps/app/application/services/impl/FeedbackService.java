/*
 * Stores feedback records and their per-person request rows, and returns read views that join
 * request rows, creator employee details and template data onto a mapped response. Writes publish
 * notification events after saving. Create and update both go through saveOrUpdateFeedbackModel,
 * which saves the feedback, then its request rows, then reloads the whole feedback through
 * getFeedbackById, so events carry the stored state. Request-level operations load one request
 * row, check its status and key, save it, and reload the request or its parent before publishing.
 * A report method groups request rows by template id and then by feedback id. Feedback rows go
 * through the injected repository service, while request and template rows go through static
 * accessors on FeedbackRepositoryService.
 */
package com.fs.ps.app.application.services.impl;

import com.fs.ps.app.application.services.mapper.FeedbackMapper;
import com.fs.ps.app.application.services.port.IFeedbackService;
import com.fs.ps.app.application.services.request.feedback.FeedbackRequest;
import com.fs.ps.app.application.services.request.feedback.FeedbackRequestRequest;
import com.fs.ps.app.application.services.response.GeneralResponse;
import com.fs.ps.app.application.services.response.feedback.FeedbackRequestResponse;
import com.fs.ps.app.application.services.response.feedback.FeedbackResponse;
import com.fs.ps.app.common.exception.ApplicationException;
import com.fs.ps.app.common.exception.BaseException;
import com.fs.ps.app.common.exception.NotFoundException;
import com.fs.ps.app.common.util.DateUtils;
import com.fs.ps.app.common.util.StringUtils;
import com.fs.ps.app.domain.model.BaseRepositoryModel;
import com.fs.ps.app.domain.model.feedback.FeedbackModel;
import com.fs.ps.app.domain.model.feedback.FeedbackRequestModel;
import com.fs.ps.app.domain.model.feedback.FeedbackTemplateModel;
import com.fs.ps.app.domain.repository.service.FeedbackRepositoryService;
import com.fs.ps.app.notification.event.NotificationEvent;
import com.fs.ps.app.notification.event.publisher.NotificationEventPublisher;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

@Service
public class FeedbackService implements IFeedbackService {
    private static final Logger log = LoggerFactory.getLogger(FeedbackService.class);

    /**
     * Handles feedback rows only; request rows and template rows are reached through the static
     * getRequestOperations and getTemplateOperations accessors.
     */
    @Autowired
    private FeedbackRepositoryService feedbackRepositoryService;
    /**
     * Looks up the creator's employee details; an empty result leaves a response without employee
     * info rather than ending the chain.
     */
    @Autowired
    private EmployeeService employeeService;
    @Autowired
    private FeedbackTemplateService feedbackTemplateService;
    /**
     * Converts between requests, models and responses, and also validates the keys and tokens used
     * in the request-level checks.
     */
    @Autowired
    private FeedbackMapper feedbackMapper;
    /**
     * Events are published inside map steps, so they fire only when the returned publisher is
     * subscribed and the step is reached.
     */
    @Autowired
    private NotificationEventPublisher notificationEventPublisher;


    @Override
    public Mono<FeedbackResponse> create(FeedbackRequest feedbackRequest) {
        FeedbackModel feedbackModel = feedbackMapper.map(feedbackRequest);
        feedbackModel.setCreatedBy(feedbackRequest.getCreatedBy());
        return saveOrUpdateFeedbackModel(feedbackRequest, feedbackModel, NotificationEvent.NotificationEventType.FEEDBACK_CREATED);
    }

    /**
     * The feedback must be saved first because the request rows are built from the saved model.
     * collectList waits for every row to be saved before the reload, so the reloaded response
     * lists all of them. The reload goes through getFeedbackById, so a feedback that cannot be
     * found again ends in NotFoundException. Employee info is then added. Without that reload, the
     * events would carry only what the caller sent.
     */
    private Mono<FeedbackResponse> saveOrUpdateFeedbackModel(FeedbackRequest feedbackRequest, FeedbackModel feedbackModel, NotificationEvent.NotificationEventType notificationEventType) {
        return feedbackRepositoryService.save(feedbackModel)
                .flatMap(savedFeedbackModel -> {
                    // Request rows are built from the saved model, which carries the id assigned
                    // by the save, so each row links to its parent.
                    List<FeedbackRequestModel> feedbackRequestModels = feedbackMapper.map(savedFeedbackModel, feedbackRequest.getFeedbackRequestInfos());
                    return FeedbackRepositoryService.getRequestOperations().saveAll(feedbackRequestModels).collectList()
                            .flatMap(savedFeedbackRequestModels -> getFeedbackById(savedFeedbackModel.getId()))
                            .flatMap(addEmployeeInfo())
                            .map(feedbackResponse -> {
                                // One event is published for the whole feedback, with the enriched
                                // response under the key "data".
                                notificationEventPublisher.publishEvent(new NotificationEvent(this, notificationEventType, Collections.singletonMap("data", feedbackResponse)));
                                // Recurring or inactive feedback gets no per-request send events.
                                // For example, an active one-off feedback with three request rows,
                                // two REQUESTED and one RECEIVED, produces the main event plus two
                                // FEEDBACK_REQUEST_SENT events.
                                if (!feedbackResponse.isRecurring() && feedbackResponse.isActive()) {
                                    feedbackResponse.getFeedbackRequestInfos().stream()
                                            .filter(feedbackRequestInfo -> FeedbackRequestModel.Status.REQUESTED.equals(feedbackRequestInfo.getStatus()))
                                            .forEach(feedbackRequestInfo -> {
                                                // Each pending request carries a snapshot of the
                                                // parent's subject, item, service lines and creator
                                                // and modifier, so the event payload holds what is
                                                // needed without a further lookup.
                                                feedbackRequestInfo.setFeedbackInfo(FeedbackModel.FeedbackInfo.builder()
                                                        .emailSubject(feedbackResponse.getEmailSubject())
                                                        .itemId(feedbackResponse.getItemId())
                                                        .itemName(feedbackResponse.getItemName())
                                                        .serviceLines(feedbackResponse.getServiceLines())
                                                        .createdBy(feedbackResponse.getCreatedBy())
                                                        .modifiedBy(feedbackResponse.getModifiedBy())
                                                        .build());
                                                notificationEventPublisher.publishEvent(new NotificationEvent(this, NotificationEvent.NotificationEventType.FEEDBACK_REQUEST_SENT, Collections.singletonMap("data", feedbackRequestInfo)));
                                            });
                                }
                                return feedbackResponse;
                            });
                });
    }

    /**
     * Builds a function for flatMap that looks up the employee by the response's createdBy and
     * sets requestedEmployeeInfo. An empty lookup passes the response through unchanged, but a
     * lookup error still fails the chain.
     */
    private Function<FeedbackResponse, Mono<? extends FeedbackResponse>> addEmployeeInfo() {
        return feedbackResponse -> employeeService.getEmployeeDetails(feedbackResponse.getCreatedBy())
                .map(employeeInfo -> {
                    feedbackResponse.setRequestedEmployeeInfo(employeeInfo);
                    return feedbackResponse;
                })
                .switchIfEmpty(Mono.just(feedbackResponse));
    }

    @Override
    public Mono<FeedbackResponse> update(FeedbackRequest feedbackRequest) {
        return feedbackRepositoryService.findById(feedbackRequest.getId())
                .map(existingFeedbackModel -> feedbackMapper.map(feedbackRequest, existingFeedbackModel))
                .flatMap(feedbackModel -> saveOrUpdateFeedbackModel(feedbackRequest, feedbackModel, NotificationEvent.NotificationEventType.FEEDBACK_UPDATED))
                .switchIfEmpty(Mono.error(new NotFoundException(BaseException.ErrorCode.NOT_FOUND)));
    }

    @Override
    public Mono<GeneralResponse> activateFeedback(Long feedbackId, Boolean isActive) {
        return feedbackRepositoryService.findById(feedbackId)
                .map(existingFeedbackModel -> {
                    existingFeedbackModel.setActive(isActive);
                    return existingFeedbackModel;
                }).flatMap(feedbackRepositoryService::save)
                .map(savedFeedbackModel -> GeneralResponse.builder().success(true).build())
                .switchIfEmpty(Mono.error(new ApplicationException(BaseException.ErrorCode.ACTIVATE_FAILED)));
    }

    @Override
    public Flux<FeedbackResponse> list(String type, Long itemId) {
        return feedbackRepositoryService.list(FeedbackTemplateModel.Type.valueOf(type), itemId)
                .map(feedbackModel -> feedbackMapper.map(feedbackModel))
                .flatMap(feedbackResponse ->
                        FeedbackRepositoryService.getRequestOperations().findByFeedbackId(feedbackResponse.getId()).collectList()
                                .map(feedbackRequestModels -> {
                                    feedbackResponse.setFeedbackRequestInfos(feedbackMapper.map(feedbackRequestModels));
                                    return feedbackResponse;
                                })
                )
                .flatMap(feedbackResponse ->
                        employeeService.getEmployeeDetails(feedbackResponse.getCreatedBy())
                                .map(employeeInfo -> {
                                    feedbackResponse.setRequestedEmployeeInfo(employeeInfo);
                                    return feedbackResponse;
                                })
                                .switchIfEmpty(Mono.just(feedbackResponse))
                )
                .flatMap(feedbackResponse -> feedbackTemplateService.getFeedbackTemplateById(feedbackResponse.getTemplateId())
                        .map(feedbackTemplateResponse -> {
                            feedbackResponse.setFeedbackTemplateInfo(feedbackTemplateResponse);
                            return feedbackResponse;
                        })
                        .switchIfEmpty(Mono.just(feedbackResponse))
                )
                .switchIfEmpty(Mono.error(new NotFoundException(BaseException.ErrorCode.NOT_FOUND)));
    }

    /**
     * Collects every request row of the given type in the time range. It gathers the distinct
     * non-null template ids from the rows' embedded feedback info, loads those templates keyed by
     * id, and hands both to the grouping step. Rows without feedback info add no template id.
     */
    public Mono<Map<String, Object>> list(FeedbackTemplateModel.Type type, LocalDateTime startTime, LocalDateTime endDate) {
        return FeedbackRepositoryService.getRequestOperations().list(type, startTime, endDate).collectList()
                .flatMap(feedbackRequestInfos -> {
                    Set<Long> templateIds = feedbackRequestInfos.stream()
                            .map(feedbackRequestInfo -> Objects.nonNull(feedbackRequestInfo.getFeedbackInfo()) ? feedbackRequestInfo.getFeedbackInfo().getTemplateId() : null)
                            .filter(Objects::nonNull)
                            .collect(Collectors.toSet());
                    return FeedbackRepositoryService.getTemplateOperations().list(templateIds).collectMap(BaseRepositoryModel::getId)
                            .flatMap(feedbackTemplateModelMap -> Mono.just(mapFeedbackRequestReportData(feedbackRequestInfos, feedbackTemplateModelMap)))
                            .switchIfEmpty(Mono.just(mapFeedbackRequestReportData(feedbackRequestInfos, null)));
                });
    }

    /**
     * Returns two maps under fixed keys. The first maps template id to template info, and each
     * template is mapped only once. The second maps template id to feedback id to the list of
     * request rows, in input order. For example, rows A and B for feedback 5 and C for feedback 7,
     * all under template 2, plus D with no feedback info for feedback 9, give {2:{5:[A,B],7:[C]},
     * 0:{9:[D]}}. The outer Map.of result is immutable.
     */
    private Map<String, Object> mapFeedbackRequestReportData(List<FeedbackRequestModel.FeedbackRequestInfo> feedbackRequestInfos, Map<Long,FeedbackTemplateModel> feedbackTemplateModelMap) {
        Map<Long, Map<Long, List<FeedbackRequestModel.FeedbackRequestInfo>>> feedbackRequestInfoMap = new HashMap<>();
        Map<Long, FeedbackTemplateModel.FeedbackTemplateInfo> feedbackTemplateInfoMap = new HashMap<>();
        feedbackRequestInfos.forEach(feedbackRequestInfo -> {
            FeedbackModel.FeedbackInfo feedbackInfo = feedbackRequestInfo.getFeedbackInfo();
            // Rows with no embedded feedback info are grouped under template id 0.
            Long templateId = Objects.nonNull(feedbackInfo) ? feedbackInfo.getTemplateId() : 0L;
            FeedbackTemplateModel feedbackTemplateModel = Objects.nonNull(feedbackTemplateModelMap) ? feedbackTemplateModelMap.get(templateId) : null;
            // Template info is recorded only for templates that were actually loaded; rows for
            // unknown templates are still grouped in the second map.
            if (Objects.nonNull(feedbackTemplateModel)) {
                FeedbackTemplateModel.FeedbackTemplateInfo templateInfo = feedbackTemplateInfoMap.get(templateId);
                if (Objects.isNull(templateInfo)) {
                    feedbackTemplateInfoMap.put(templateId, feedbackMapper.map(feedbackTemplateModel));
                }
            }
            // Inner map and list are created on first use of a template id or feedback id and then
            // reused, so every row lands in exactly one list.
            Map<Long, List<FeedbackRequestModel.FeedbackRequestInfo>> feedbackInfoListMap = feedbackRequestInfoMap.get(templateId);
             if (Objects.isNull(feedbackInfoListMap)) {
                 feedbackInfoListMap = new HashMap<>();
                 feedbackRequestInfoMap.put(templateId, feedbackInfoListMap);
             }
            List<FeedbackRequestModel.FeedbackRequestInfo> feedbackRequestInfoList = feedbackInfoListMap.get(feedbackRequestInfo.getFeedbackId());
            if (Objects.isNull(feedbackRequestInfoList)) {
                feedbackRequestInfoList = new ArrayList<>();
                feedbackInfoListMap.put(feedbackRequestInfo.getFeedbackId(), feedbackRequestInfoList);
            }
            feedbackRequestInfoList.add(feedbackRequestInfo);
        });
        return Map.of("feedbackTemplateInfoMap", feedbackTemplateInfoMap, "feedbackRequestInfoMap", feedbackRequestInfoMap);
    }

    @Override
    public Mono<GeneralResponse> remove(Long feedbackId) {
        return feedbackRepositoryService.removeById(feedbackId)
                .then(FeedbackRepositoryService.getRequestOperations().removeByFeedbackId(feedbackId))
                .thenReturn(GeneralResponse.builder().success(true).build());
    }

    @Override
    public Mono<FeedbackResponse> getFeedbackById(Long feedbackId) {
        return feedbackRepositoryService.findById(feedbackId)
                .map(feedbackModel -> feedbackMapper.map(feedbackModel))
                .flatMap(feedbackResponse ->
                        FeedbackRepositoryService.getRequestOperations().findByFeedbackId(feedbackId).collectList()
                                .map(feedbackRequestModels -> {
                                    feedbackResponse.setFeedbackRequestInfos(feedbackMapper.map(feedbackRequestModels));
                                    return feedbackResponse;
                                })
                )
                .flatMap(feedbackResponse -> feedbackTemplateService.getFeedbackTemplateById(feedbackResponse.getTemplateId())
                        .map(feedbackTemplateResponse -> {
                            feedbackResponse.setFeedbackTemplateInfo(feedbackTemplateResponse);
                            return feedbackResponse;
                        })
                        .switchIfEmpty(Mono.just(feedbackResponse))
                )
                .switchIfEmpty(Mono.error(new NotFoundException(BaseException.ErrorCode.NOT_FOUND)));
    }

    @Override
    public Mono<FeedbackRequestResponse> getFeedbackByRequestId(Long feedbackRequestId, String key) {
        return FeedbackRepositoryService.getRequestOperations().findById(feedbackRequestId)
                .map(feedbackRequestModel -> feedbackMapper.getFeedbackRequestResponse(feedbackRequestModel))
                .flatMap(feedbackRequestResponse -> feedbackRepositoryService.findById(feedbackRequestResponse.getFeedbackId())
                        .map(feedbackModel -> {
                            feedbackRequestResponse.setFeedbackInfo(feedbackMapper.map(feedbackModel));
                            // Rejects with TOKEN_EXPIRED when the key does not match the person's
                            // email, or when the feedback has an expiry date and the key fails
                            // isValidToken. For example, a REQUESTED row with a non-empty key that
                            // matches the email but fails isValidToken under a set expiry date is
                            // rejected, while the same key on a RECEIVED row passes. The exception
                            // thrown inside map reaches the subscriber as an error signal.
                            if (FeedbackRequestModel.Status.REQUESTED.equals(feedbackRequestResponse.getStatus())
                                    && ((StringUtils.isNotEmpty(key) && !feedbackMapper.isValidTokenEmail(key, feedbackRequestResponse.getPersonEmail())) ||
                                    (Objects.nonNull(feedbackRequestResponse.getFeedbackInfo().getExpiryDate())
                                            && StringUtils.isNotEmpty(key) && !feedbackMapper.isValidToken(key)))) {
                                throw new com.fs.ps.app.common.exception.SecurityException(BaseException.ErrorCode.TOKEN_EXPIRED);
                            }
                            return feedbackRequestResponse;
                        })
                        .switchIfEmpty(Mono.just(feedbackRequestResponse))
                )
                .flatMap(feedbackRequestResponse -> feedbackTemplateService.getFeedbackTemplateById(feedbackRequestResponse.getFeedbackInfo().getTemplateId())
                        .map(feedbackTemplateResponse -> {
                            feedbackRequestResponse.setFeedbackTemplateInfo(feedbackTemplateResponse);
                            return feedbackRequestResponse;
                        })
                        .switchIfEmpty(Mono.just(feedbackRequestResponse))
                )
                .switchIfEmpty(Mono.error(new NotFoundException(BaseException.ErrorCode.NOT_FOUND)));
    }

    @Override
    public Mono<FeedbackRequestResponse> updateFeedbackByRequestStatus(Long feedbackRequestId, String statusString, Long employeeId, LocalDateTime expiryDate) {
        return FeedbackRepositoryService.getRequestOperations().findById(feedbackRequestId)
                .map(feedbackRequestModel -> feedbackMapper.map(statusString, employeeId, feedbackRequestModel, DateUtils.toTimeStamp(expiryDate)))
                .flatMap(feedbackRequestModel -> FeedbackRepositoryService.getRequestOperations().save(feedbackRequestModel))
                .map(savedFeedbackRequestModel -> feedbackMapper.getFeedbackRequestResponse(savedFeedbackRequestModel))
                .flatMap(feedbackRequestResponse -> getFeedbackById(feedbackRequestResponse.getFeedbackId())
                        .flatMap(addEmployeeInfo())
                        .map(feedbackResponse -> {
                            // The status event carries the same response object that the next step
                            // may give a new feedbackInfo.
                            notificationEventPublisher.publishEvent(new NotificationEvent(this, NotificationEvent.NotificationEventType.FEEDBACK_REQUEST_STATUS_UPDATED, Collections.singletonMap("data", feedbackRequestResponse)));
                            // Setting a row back to REQUESTED also publishes a send event, with a
                            // snapshot of the parent that includes its id, name and requester.
                            if (FeedbackRequestModel.Status.REQUESTED.equals(feedbackRequestResponse.getStatus())) {
                                feedbackRequestResponse.setFeedbackInfo(FeedbackModel.FeedbackInfo.builder()
                                        .emailSubject(feedbackResponse.getEmailSubject())
                                        .id(feedbackResponse.getId())
                                        .name(feedbackResponse.getName())
                                        .itemId(feedbackResponse.getItemId())
                                        .itemName(feedbackResponse.getItemName())
                                        .serviceLines(feedbackResponse.getServiceLines())
                                        .requestedEmployeeInfo(feedbackResponse.getRequestedEmployeeInfo())
                                        .createdBy(feedbackResponse.getCreatedBy())
                                        .modifiedBy(feedbackResponse.getModifiedBy())
                                        .build()
                                );
                                notificationEventPublisher.publishEvent(new NotificationEvent(this, NotificationEvent.NotificationEventType.FEEDBACK_REQUEST_SENT, Collections.singletonMap("data", feedbackRequestResponse)));
                            }
                            return feedbackRequestResponse;
                        }));
    }

    @Override
    public Mono<FeedbackRequestResponse> updateFeedbackRequest(FeedbackRequestRequest feedbackRequestRequest, String key) {
        return FeedbackRepositoryService.getRequestOperations().findById(feedbackRequestRequest.getId())
                .map(feedbackRequestModel -> {
                    if (FeedbackRequestModel.Status.REQUESTED.equals(feedbackRequestModel.getStatus()) &&
                            (feedbackRequestModel.getKey().equals(key) && feedbackMapper.isValidToken(feedbackRequestModel.getKey()))) {
                        feedbackRequestModel = feedbackMapper.map(feedbackRequestRequest.getFeedbackDataList(), feedbackRequestModel);
                        feedbackRequestModel.setStatus(FeedbackRequestModel.Status.RECEIVED);
                        feedbackRequestModel.setReceivedDate(DateUtils.getCurrentTimeStamp());
                        return feedbackRequestModel;
                    }
                    throw new com.fs.ps.app.common.exception.SecurityException(BaseException.ErrorCode.TOKEN_EXPIRED);
                })
                .flatMap(feedbackRequestModel -> FeedbackRepositoryService.getRequestOperations().save(feedbackRequestModel))
                .flatMap(savedFeedbackRequestModel -> getFeedbackByRequestId(savedFeedbackRequestModel.getId(), key))
                .map(feedbackRequestResponse -> {
                    // Two events are published in this order for the same payload: response
                    // received, then request updated.
                    notificationEventPublisher.publishEvent(new NotificationEvent(this, NotificationEvent.NotificationEventType.FEEDBACK_REQUEST_RESPONSE_RECEIVED, Collections.singletonMap("data", feedbackRequestResponse)));
                    notificationEventPublisher.publishEvent(new NotificationEvent(this, NotificationEvent.NotificationEventType.FEEDBACK_REQUEST_UPDATED, Collections.singletonMap("data", feedbackRequestResponse)));
                    return feedbackRequestResponse;
                });
    }

    @Override
    public Mono<GeneralResponse> removeFeedbackRequest(Long feedbackRequestId) {
        return FeedbackRepositoryService.getRequestOperations().removeById(feedbackRequestId).thenReturn(GeneralResponse.builder().success(true).build());
    }

    @Override
    public Mono<GeneralResponse> remindFeedbackRequest(Long feedbackRequestId) {
        return getFeedbackByRequestId(feedbackRequestId, null)
                .map(feedbackRequestResponse -> {
                    notificationEventPublisher.publishEvent(new NotificationEvent(this, NotificationEvent.NotificationEventType.FEEDBACK_REQUEST_REMINDER, Collections.singletonMap("data", feedbackRequestResponse)));
                    return GeneralResponse.builder().success(true).build();
                }).onErrorReturn(GeneralResponse.builder().success(false).build());
    }
}
