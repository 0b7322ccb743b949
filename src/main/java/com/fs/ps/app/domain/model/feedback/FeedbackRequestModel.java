package com.fs.ps.app.domain.model.feedback;

import com.fs.ps.app.domain.model.BaseRepositoryModel;

import java.sql.Timestamp;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.springframework.data.relational.core.mapping.Table;

/**
 * One person's part of a feedback: asked by email, answered with the key that the email carries.
 */
@Getter
@Setter
@ToString(callSuper = true)
@Table("feedback_request")
public class FeedbackRequestModel extends BaseRepositoryModel {
    private Long feedbackId;
    private String personName;
    private String personEmail;
    private Status status;
    private String key;
    /**
     * The answers, as JSON.
     */
    private String feedbackData;
    private Timestamp requestedDate;
    private Timestamp receivedDate;

    public enum Status {
        REQUESTED,
        RECEIVED
    }

    /**
     * A request as it is given in a feedback and as it is sent on, with the feedback it belongs to.
     */
    @Getter
    @Setter
    @ToString
    public static class FeedbackRequestInfo {
        private Long id;
        private Long feedbackId;
        private String personName;
        private String personEmail;
        private Status status;
        private String key;
        private String feedbackData;
        private Timestamp requestedDate;
        private Timestamp receivedDate;
        private Long createdBy;
        private Long modifiedBy;
        private FeedbackModel.FeedbackInfo feedbackInfo;
    }
}
