/*
 * A purchase order: a project with client, sales and estimate details. Its source tells where it
 * came from, while team ids and the service-line estimate are kept as strings.
 */
package com.fs.ps.app.domain.model.project;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

@Getter
@Setter
@ToString(callSuper = true)
@NoArgsConstructor
@SuperBuilder(toBuilder = true)
public class PurchaseOrderModel extends BaseProjectModel {
    /**
     * purchaseOrderNumber, accountName, clientNames, clientEmails, proposalNumber,
     * serviceLineEstimate and projectType have no matching field in PurchaseOrderRequest or
     * PurchaseOrderResponse.
     */
    private String purchaseOrderNumber;
    private String clientProjectId;
    private Source source;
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
     * Team ids, comma separated.
     */
    private String includedUserTeamIds;
    private String accountName;
    private String clientNames;
    private String clientEmails;
    private String proposalNumber;
    /**
     * Hours, rate and currency per service line, as JSON.
     */
    private String serviceLineEstimate;
    private String projectType;

    /**
     * Spring Data stores an enum by its constant name, so renaming a constant stops rows already
     * saved with the old name from reading back.
     */
    public enum Source {
        FAMSTACK,
        SF
    }
}
