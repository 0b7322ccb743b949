/*
 * Input for creating or changing a purchase order: the first seven fields are the shared project
 * fields that BaseProjectMapper copies into a model, and the rest are purchase order fields.
 */
package com.fs.ps.app.application.services.request.project;

import com.fs.ps.app.domain.model.project.BaseProjectModel;

import java.time.LocalDateTime;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class PurchaseOrderRequest {
    private String name;
    private String summary;
    private BaseProjectModel.Priority priority;
    private BaseProjectModel.Complexity complexity;
    /**
     * Local times with no zone; BaseProjectMapper turns them into Timestamps and keeps null as
     * null.
     */
    private LocalDateTime estStartTime;
    private LocalDateTime estCompletionTime;
    private Long userTeamId;
    private String clientProjectId;
    private String clientCompanyName;
    private String bidId;
    private String salesForceId;
    private String contractType;
    private String serviceCategory;
    private String phoneNumber;
    private String surveyType;
    private String sample;
    private String currency;
    private String targetAudience;
    private String sampleTargeting;
    private String estimatedIR;
    private String timezone;
    /**
     * A set here, whereas the model keeps a comma-separated string, which BaseProjectMapper's
     * converters produce and read.
     */
    private Set<Long> includedUserTeamIds;
}
