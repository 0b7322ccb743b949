/*
 * Converts purchase orders between API requests, domain models and responses, and turns Salesforce
 * opportunities into new models. Creating and updating both go through the same request-to-model
 * overload. That overload copies the request fields onto the model and then hands it to the
 * inherited mapBase for the shared project fields. The model-to-response overload reverses this,
 * turning the stored comma-separated team ids back into a set. The opportunity path builds models
 * directly and never calls mapBase.
 */
package com.fs.ps.app.application.services.mapper;

import com.fs.ps.app.application.services.request.project.PurchaseOrderRequest;
import com.fs.ps.app.application.services.response.project.PurchaseOrderResponse;
import com.fs.ps.app.common.util.DateUtils;
import com.fs.ps.app.domain.model.project.BaseProjectModel;
import com.fs.ps.app.domain.model.project.PurchaseOrderModel;
import com.fs.ps.app.domain.repository.utils.JsonUtils;
import com.fs.ps.app.sf.rest.response.OpportunityResponse;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring-managed mapper; it inherits mapBase and the team-id string conversions from
 * BaseProjectMapper.
 */
@Component
public class PurchaseOrderMapper extends BaseProjectMapper {

    /**
     * Used only in the opportunity path, to turn the per-service-line estimate map into the
     * serviceLineEstimate value.
     */
    @Autowired
    private JsonUtils jsonUtils;

    public PurchaseOrderModel map(PurchaseOrderRequest purchaseOrderRequest) {
        // Defaults for a brand-new order. The update overload keeps them because toBuilder starts
        // from this model and the request never sets status, source, archived or deleted.
        PurchaseOrderModel purchaseOrderModel = PurchaseOrderModel.builder().status(BaseProjectModel.Status.NEW)
                .source(PurchaseOrderModel.Source.FAMSTACK)
                .archived(false)
                .deleted(false)
                .build();
        return map(purchaseOrderRequest, purchaseOrderModel);
    }

    /**
     * The request overwrites every listed field, even when its value is null. Fields the request
     * does not carry, such as status, keep the existing model's values.
     */
    public PurchaseOrderModel map(PurchaseOrderRequest purchaseOrderRequest, PurchaseOrderModel existingPurchaseOrderModel) {
        PurchaseOrderModel purchaseOrderModel = existingPurchaseOrderModel.toBuilder()
                .clientProjectId(purchaseOrderRequest.getClientProjectId())
                .clientCompanyName(purchaseOrderRequest.getClientCompanyName())
                .bidId(purchaseOrderRequest.getBidId())
                .salesForceId(purchaseOrderRequest.getSalesForceId())
                .contractType(purchaseOrderRequest.getContractType())
                .serviceCategory(purchaseOrderRequest.getServiceCategory())
                .phoneNumber(purchaseOrderRequest.getPhoneNumber())
                .surveyType(purchaseOrderRequest.getSurveyType())
                .sample(purchaseOrderRequest.getSample())
                .currency(purchaseOrderRequest.getCurrency())
                .targetAudience(purchaseOrderRequest.getTargetAudience())
                .sampleTargeting(purchaseOrderRequest.getSampleTargeting())
                .estimatedIR(purchaseOrderRequest.getEstimatedIR())
                .timezone(purchaseOrderRequest.getTimezone())
                .includedUserTeamIds(convertLongSetToCommaSeparatedString(purchaseOrderRequest.getIncludedUserTeamIds()))
                .build();
        // The result of mapBase is cast back to PurchaseOrderModel, so mapBase must return the
        // model it was given or one of that type.
        return (PurchaseOrderModel) super.mapBase(purchaseOrderModel, purchaseOrderRequest);
    }

    /**
     * The team ids stored as a comma-separated string are parsed back into a Long set. Shared
     * project fields are then filled by mapBase.
     */
    public PurchaseOrderResponse map(PurchaseOrderModel purchaseOrderModel) {
        PurchaseOrderResponse purchaseOrderResponse = PurchaseOrderResponse.builder()
                .clientProjectId(purchaseOrderModel.getClientProjectId())
                .clientCompanyName(purchaseOrderModel.getClientCompanyName())
                .source(purchaseOrderModel.getSource())
                .bidId(purchaseOrderModel.getBidId())
                .salesForceId(purchaseOrderModel.getSalesForceId())
                .contractType(purchaseOrderModel.getContractType())
                .serviceCategory(purchaseOrderModel.getServiceCategory())
                .phoneNumber(purchaseOrderModel.getPhoneNumber())
                .contractType(purchaseOrderModel.getContractType())
                .surveyType(purchaseOrderModel.getSurveyType())
                .sample(purchaseOrderModel.getSample())
                .currency(purchaseOrderModel.getCurrency())
                .targetAudience(purchaseOrderModel.getTargetAudience())
                .sampleTargeting(purchaseOrderModel.getSampleTargeting())
                .estimatedIR(purchaseOrderModel.getEstimatedIR())
                .timezone(purchaseOrderModel.getTimezone())
                .includedUserTeamIds(convertCommaStringToLongSet(purchaseOrderModel.getIncludedUserTeamIds()))
                .build();
        return super.mapBase(purchaseOrderResponse, purchaseOrderModel);
    }

    /**
     * A null list gives an empty result. Each opportunity becomes one model with fixed HIGH
     * priority, COMPLEX complexity, CREATED status and SF source. The Salesforce id is used as
     * both purchaseOrderNumber and salesForceId. Every model is assigned defaultUserTeamId.
     */
    public List<PurchaseOrderModel> map(List<OpportunityResponse.Opportunity> opportunityList, Long defaultUserTeamId) {
        return Optional.ofNullable(opportunityList).orElse(Collections.emptyList()).stream().map(opportunity -> PurchaseOrderModel.builder()
                        .name(opportunity.getName())
                        .purchaseOrderNumber(opportunity.getId())
                        .summary(opportunity.getDescription())
                        .bidId(opportunity.getBidNumber())
                        .priority(BaseProjectModel.Priority.HIGH)
                        .complexity(BaseProjectModel.Complexity.COMPLEX)
                        .estStartTime(DateUtils.toDateToTimeStamp(opportunity.getProjectStartDate()))
                        .estCompletionTime(DateUtils.toDateToTimeStamp(opportunity.getProjectEndDate()))
                        .accountName(Objects.nonNull(opportunity.getAccount()) ? opportunity.getAccount().getName() : null)
                        .clientNames(Objects.nonNull(opportunity.getContactRole()) ? opportunity.getContactRole().getName() : null)
                        .clientEmails(Objects.nonNull(opportunity.getContactRole()) ? opportunity.getContactRole().getEmail() : null)
                        .proposalNumber(opportunity.getProposalNumber())
                        .status(BaseProjectModel.Status.CREATED)
                        .source(PurchaseOrderModel.Source.SF)
                        .serviceLineEstimate(jsonUtils.convert(mapServiceLines(opportunity.getProjectSkillsDetails())))
                        .userTeamId(defaultUserTeamId)
                        .salesForceId(opportunity.getId())
                        .contractType(getContractType(opportunity.getOpportunityClosedDetails()))
                        .surveyType(opportunity.getSurveyType())
                        .sample(opportunity.getSample())
                        .serviceCategory(opportunity.getSolutionsServices())
                        .clientCompanyName(Objects.nonNull(opportunity.getOwner()) ? opportunity.getOwner().getName() : null)
                        .currency(opportunity.getCurrencyCode())
                        .projectType(opportunity.getType())
                        .build())
                .collect(Collectors.toList());
    }

    // Contract type of the first closed record, if any
    private String getContractType(OpportunityResponse.OpportunityClosedDetailsR opportunityClosedDetails) {
        // A null details object, a null records list or an empty one all give null. Otherwise only
        // the record at index 0 is read, and a null contract type on it also gives null.
        return Optional.ofNullable(opportunityClosedDetails)
                .map(OpportunityResponse.OpportunityClosedDetailsR::getOpportunityClosedRecords)
                .filter(CollectionUtils::isNotEmpty)
                .flatMap(records -> records.stream().findFirst())
                .map(OpportunityResponse.OpportunityClosedRecord::getTypeOfContract)
                .orElse(null);
    }

    // Groups hours, rate and currency per service line; null when there are no skills
    private Map<String, Map<String, Object>> mapServiceLines(OpportunityResponse.ProjectSkillsDetailsR projectSkillsDetails) {
        // Either a null details object or an empty skill list leads to the null return. That null
        // is what gets passed to jsonUtils.convert for serviceLineEstimate.
        if (Objects.nonNull(projectSkillsDetails) && CollectionUtils.isNotEmpty(projectSkillsDetails.getProjectSkills())) {
            // Keyed by service line. When two records share a service line, the later one replaces
            // the earlier, so for records A then B on the same line only B's hours, rate and
            // currency remain.
            Map<String, Map<String, Object>> serviceLineEstimate = new HashMap<>();
            // A record without estimated hours, a rate or a currency code keeps null for that value.
            projectSkillsDetails.getProjectSkills().forEach(projectSkillsRecord -> {
                Map<String, Object> estimate = new HashMap<>();
                estimate.put("estHours", projectSkillsRecord.getEstimatedHours());
                estimate.put("estHourlyRate", projectSkillsRecord.getHourlyFTEPerMonthRate());
                estimate.put("currencyCode", projectSkillsRecord.getCurrencyIsoCode());
                serviceLineEstimate.put(projectSkillsRecord.getServiceLine(), estimate);
            });
            return serviceLineEstimate;
        }
        return null;
    }

}
