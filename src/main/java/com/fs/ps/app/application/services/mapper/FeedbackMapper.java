package com.fs.ps.app.application.services.mapper;

import com.fs.ps.app.application.services.request.feedback.FeedbackRequest;
import com.fs.ps.app.application.services.response.feedback.FeedbackRequestResponse;
import com.fs.ps.app.application.services.response.feedback.FeedbackResponse;
import com.fs.ps.app.common.security.JwtTokenUtils;
import com.fs.ps.app.common.util.DateUtils;
import com.fs.ps.app.domain.model.feedback.FeedbackModel;
import com.fs.ps.app.domain.model.feedback.FeedbackRequestModel;
import com.fs.ps.app.domain.model.feedback.FeedbackTemplateModel;
import com.fs.ps.app.domain.repository.utils.JsonUtils;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Converts feedbacks and their requests between requests, models and responses. Each request that is
 * sent gets a new key: a token for the person's email that expires with the feedback.
 */
@Component
public class FeedbackMapper {

    @Autowired
    private JwtTokenUtils jwtTokenUtils;
    @Autowired
    private JsonUtils jsonUtils;

    public FeedbackModel map(FeedbackRequest feedbackRequest) {
        return map(feedbackRequest, new FeedbackModel());
    }

    /**
     * The creator is never taken from the request: a new feedback gets it from its caller and an existing
     * one keeps its own.
     */
    public FeedbackModel map(FeedbackRequest feedbackRequest, FeedbackModel feedbackModel) {
        BeanUtils.copyProperties(feedbackRequest, feedbackModel, "createdBy", "expiryDate");
        feedbackModel.setExpiryDate(DateUtils.toTimeStamp(feedbackRequest.getExpiryDate()));
        return feedbackModel;
    }

    public FeedbackResponse map(FeedbackModel feedbackModel) {
        FeedbackResponse feedbackResponse = new FeedbackResponse();
        BeanUtils.copyProperties(feedbackModel, feedbackResponse);
        return feedbackResponse;
    }

    /**
     * The requests of a saved feedback; a request without a status is a new one and is REQUESTED.
     */
    public List<FeedbackRequestModel> map(FeedbackModel feedbackModel, List<FeedbackRequestModel.FeedbackRequestInfo> feedbackRequestInfos) {
        return feedbackRequestInfos.stream().map(feedbackRequestInfo -> {
            FeedbackRequestModel feedbackRequestModel = new FeedbackRequestModel();
            BeanUtils.copyProperties(feedbackRequestInfo, feedbackRequestModel);
            feedbackRequestModel.setFeedbackId(feedbackModel.getId());
            feedbackRequestModel.setCreatedBy(feedbackModel.getCreatedBy());
            feedbackRequestModel.setModifiedBy(feedbackModel.getModifiedBy());
            if (Objects.isNull(feedbackRequestModel.getStatus())) {
                feedbackRequestModel.setStatus(FeedbackRequestModel.Status.REQUESTED);
            }
            if (FeedbackRequestModel.Status.REQUESTED.equals(feedbackRequestModel.getStatus())) {
                request(feedbackRequestModel, feedbackModel.getExpiryDate());
            }
            return feedbackRequestModel;
        }).collect(Collectors.toList());
    }

    public List<FeedbackRequestModel.FeedbackRequestInfo> map(List<FeedbackRequestModel> feedbackRequestModels) {
        return feedbackRequestModels.stream().map(feedbackRequestModel -> {
            FeedbackRequestModel.FeedbackRequestInfo feedbackRequestInfo = new FeedbackRequestModel.FeedbackRequestInfo();
            BeanUtils.copyProperties(feedbackRequestModel, feedbackRequestInfo);
            return feedbackRequestInfo;
        }).collect(Collectors.toList());
    }

    public FeedbackTemplateModel.FeedbackTemplateInfo map(FeedbackTemplateModel feedbackTemplateModel) {
        FeedbackTemplateModel.FeedbackTemplateInfo feedbackTemplateInfo = new FeedbackTemplateModel.FeedbackTemplateInfo();
        BeanUtils.copyProperties(feedbackTemplateModel, feedbackTemplateInfo);
        return feedbackTemplateInfo;
    }

    public FeedbackRequestResponse getFeedbackRequestResponse(FeedbackRequestModel feedbackRequestModel) {
        FeedbackRequestResponse feedbackRequestResponse = new FeedbackRequestResponse();
        BeanUtils.copyProperties(feedbackRequestModel, feedbackRequestResponse);
        return feedbackRequestResponse;
    }

    /**
     * A new status set by an employee; a request set back to REQUESTED is sent again with a key that
     * expires at the given time.
     */
    public FeedbackRequestModel map(String statusString, Long employeeId, FeedbackRequestModel feedbackRequestModel, Timestamp expiryDate) {
        feedbackRequestModel.setStatus(FeedbackRequestModel.Status.valueOf(statusString));
        feedbackRequestModel.setModifiedBy(employeeId);
        if (FeedbackRequestModel.Status.REQUESTED.equals(feedbackRequestModel.getStatus())) {
            request(feedbackRequestModel, expiryDate);
        }
        return feedbackRequestModel;
    }

    public FeedbackRequestModel map(List<Map<String, Object>> feedbackDataList, FeedbackRequestModel feedbackRequestModel) {
        feedbackRequestModel.setFeedbackData(jsonUtils.convert(feedbackDataList));
        return feedbackRequestModel;
    }

    public boolean isValidToken(String key) {
        return jwtTokenUtils.isValidToken(key);
    }

    /**
     * True when the key is valid and was made for this email.
     */
    public boolean isValidTokenEmail(String key, String email) {
        return Objects.nonNull(email) && email.equals(jwtTokenUtils.getSubject(key));
    }

    private void request(FeedbackRequestModel feedbackRequestModel, Timestamp expiryDate) {
        feedbackRequestModel.setKey(jwtTokenUtils.generateToken(feedbackRequestModel.getPersonEmail(), expiryDate));
        feedbackRequestModel.setRequestedDate(DateUtils.getCurrentTimeStamp());
    }
}
