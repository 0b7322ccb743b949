package com.fs.ps.app.application.services.request.feedback;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * A person's answers to one feedback request.
 */
@Getter
@Setter
@ToString
public class FeedbackRequestRequest {
    private Long id;
    private List<Map<String, Object>> feedbackDataList;
}
