/*
 * Reads one feedback template and converts it to the info form that callers receive.
 */
package com.fs.ps.app.application.services.impl;

import com.fs.ps.app.application.services.mapper.FeedbackMapper;
import com.fs.ps.app.domain.model.feedback.FeedbackTemplateModel;
import com.fs.ps.app.domain.repository.service.FeedbackRepositoryService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Mono;

@Service
public class FeedbackTemplateService {

    @Autowired
    private FeedbackMapper feedbackMapper;

    /**
     * The template operations come from a static accessor on the repository service, not an
     * injected bean; map runs only on a template that findById emits, so nothing is converted when
     * none is found.
     */
    public Mono<FeedbackTemplateModel.FeedbackTemplateInfo> getFeedbackTemplateById(Long feedbackTemplateId) {
        return FeedbackRepositoryService.getTemplateOperations().findById(feedbackTemplateId).map(feedbackMapper::map);
    }
}
