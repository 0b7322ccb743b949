/*
 * A feedback request as returned to callers, with template info attached; FeedbackMapper copies
 * the request's own fields into it by name.
 */
package com.fs.ps.app.application.services.response.feedback;

import com.fs.ps.app.domain.model.feedback.FeedbackRequestModel;
import com.fs.ps.app.domain.model.feedback.FeedbackTemplateModel;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString(callSuper = true)
public class FeedbackRequestResponse extends FeedbackRequestModel.FeedbackRequestInfo {
    private FeedbackTemplateModel.FeedbackTemplateInfo feedbackTemplateInfo;
}
