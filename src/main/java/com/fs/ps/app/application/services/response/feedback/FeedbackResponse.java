/*
 * A feedback as returned to callers: its info fields plus flags, requests and template.
 * FeedbackMapper copies FeedbackModel fields by name, and since FeedbackModel has no requests or
 * template info, that copy leaves both null.
 */
package com.fs.ps.app.application.services.response.feedback;

import com.fs.ps.app.domain.model.feedback.FeedbackModel;
import com.fs.ps.app.domain.model.feedback.FeedbackRequestModel;
import com.fs.ps.app.domain.model.feedback.FeedbackTemplateModel;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString(callSuper = true)
public class FeedbackResponse extends FeedbackModel.FeedbackInfo {
    private boolean recurring;
    private boolean active;
    private List<FeedbackRequestModel.FeedbackRequestInfo> feedbackRequestInfos;
    private FeedbackTemplateModel.FeedbackTemplateInfo feedbackTemplateInfo;
}
