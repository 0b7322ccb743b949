/*
 * Carries the fields that FeedbackMapper copies by name into a FeedbackModel; that copy skips
 * createdBy and expiryDate, and expiryDate is converted to a Timestamp separately.
 */
package com.fs.ps.app.application.services.request.feedback;

import com.fs.ps.app.domain.model.feedback.FeedbackRequestModel;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * A feedback to create or update, with the people it is asked of.
 */
@Getter
@Setter
@ToString
public class FeedbackRequest {
    private Long id;
    private String name;
    private Long templateId;
    private Long itemId;
    private String itemName;
    private String emailSubject;
    private String serviceLines;
    private LocalDateTime expiryDate;
    /**
     * Primitive, so it is false when not given.
     */
    private boolean recurring;
    private boolean active;
    private Long createdBy;
    private Long modifiedBy;
    /**
     * FeedbackModel has no field of this name, so copying by name leaves the list behind.
     */
    private List<FeedbackRequestModel.FeedbackRequestInfo> feedbackRequestInfos;
}
