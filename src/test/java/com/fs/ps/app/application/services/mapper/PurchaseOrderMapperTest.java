/*
 * Checks the purchase order mapper in each direction it offers: requests to new models, requests
 * onto stored models, models to responses, and opportunities to models. The assertions fix its
 * defaults and conversions. Team id sets become text and back, LocalDateTime becomes Timestamp and
 * back, and opportunity fields land in their columns. A bare opportunity and a null list serve as
 * edge cases.
 */
package com.fs.ps.app.application.services.mapper;

import com.fs.ps.app.IntegrationTest;
import com.fs.ps.app.application.services.request.project.PurchaseOrderRequest;
import com.fs.ps.app.application.services.response.project.PurchaseOrderResponse;
import com.fs.ps.app.domain.model.project.BaseProjectModel;
import com.fs.ps.app.domain.model.project.PurchaseOrderModel;
import com.fs.ps.app.sf.rest.response.OpportunityResponse;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PurchaseOrderMapperTest extends IntegrationTest {

    @Autowired
    private PurchaseOrderMapper purchaseOrderMapper;

    /**
     * Sets only the fields the assertions read; the start time is fixed so the Timestamp can be
     * compared exactly.
     */
    private static PurchaseOrderRequest request(String name, Set<Long> teamIds) {
        PurchaseOrderRequest purchaseOrderRequest = new PurchaseOrderRequest();
        purchaseOrderRequest.setName(name);
        purchaseOrderRequest.setClientCompanyName(name + " Ltd");
        purchaseOrderRequest.setPriority(BaseProjectModel.Priority.LOW);
        purchaseOrderRequest.setEstStartTime(LocalDateTime.of(2027, 1, 4, 9, 0));
        purchaseOrderRequest.setIncludedUserTeamIds(teamIds);
        return purchaseOrderRequest;
    }

    @Test
    void mapsRequestsUpdatesAndResponses() {
        PurchaseOrderModel first = purchaseOrderMapper.map(request("Survey", Set.of(3L)));
        // A new model from a request starts NEW, neither archived nor deleted, with source
        // FAMSTACK.
        assertEquals(BaseProjectModel.Status.NEW, first.getStatus());
        assertFalse(first.isArchived() || first.isDeleted());
        assertEquals(PurchaseOrderModel.Source.FAMSTACK, first.getSource());
        // The one-element set {3} is stored as the text 3; a null set stays null, as checked
        // below.
        assertEquals("3", first.getIncludedUserTeamIds());
        assertEquals("Survey", first.getName());
        assertEquals(Timestamp.valueOf(LocalDateTime.of(2027, 1, 4, 9, 0)), first.getEstStartTime());
        assertNull(purchaseOrderMapper.map(request("Panel", null)).getIncludedUserTeamIds());

        // Gives the model the id, status and source a stored one would have; mapping a request
        // onto it keeps all three while taking the request's name and client company.
        first.setId(5L);
        first.setStatus(BaseProjectModel.Status.CREATED);
        first.setSource(PurchaseOrderModel.Source.SF);
        PurchaseOrderModel updated = purchaseOrderMapper.map(request("Survey 2", Set.of(1L, 2L)), first);
        assertEquals(5L, updated.getId());
        assertEquals(BaseProjectModel.Status.CREATED, updated.getStatus());
        assertEquals(PurchaseOrderModel.Source.SF, updated.getSource());
        assertEquals("Survey 2 Ltd", updated.getClientCompanyName());

        PurchaseOrderResponse response = purchaseOrderMapper.map(updated);
        // The text holding teams 1 and 2 comes back as the set {1, 2}; Set equality ignores order.
        assertEquals(Set.of(1L, 2L), response.getIncludedUserTeamIds());
        assertEquals("Survey 2", response.getName());
        assertEquals(BaseProjectModel.Status.CREATED, response.getStatus());
        // The Timestamp is turned back into the same LocalDateTime.
        assertEquals(LocalDateTime.of(2027, 1, 4, 9, 0), response.getEstStartTime());
    }

    @Test
    void mapsOpportunities() {
        OpportunityResponse.ProjectSkillsRecord skill = new OpportunityResponse.ProjectSkillsRecord();
        skill.setServiceLine("Analytics");
        skill.setEstimatedHours(40.0);
        skill.setHourlyFTEPerMonthRate(95.5);
        skill.setCurrencyIsoCode("EUR");
        OpportunityResponse.ProjectSkillsDetailsR skills = new OpportunityResponse.ProjectSkillsDetailsR();
        // This record has only a service line, with no hours or rate, so those values stay null.
        OpportunityResponse.ProjectSkillsRecord unpriced = new OpportunityResponse.ProjectSkillsRecord();
        unpriced.setServiceLine("Coding");
        skills.setProjectSkills(List.of(skill, unpriced));
        OpportunityResponse.OpportunityClosedRecord fixed = new OpportunityResponse.OpportunityClosedRecord();
        fixed.setTypeOfContract("Fixed");
        OpportunityResponse.OpportunityClosedRecord hourly = new OpportunityResponse.OpportunityClosedRecord();
        hourly.setTypeOfContract("Hourly");
        OpportunityResponse.OpportunityClosedDetailsR closed = new OpportunityResponse.OpportunityClosedDetailsR();
        // Two closed records; the model takes the first one's contract type, Fixed.
        closed.setOpportunityClosedRecords(List.of(fixed, hourly));
        OpportunityResponse.NamedRecord account = new OpportunityResponse.NamedRecord();
        account.setName("Acme");

        OpportunityResponse.Opportunity full = new OpportunityResponse.Opportunity();
        full.setId("0061x00000ABC");
        full.setName("Brand study");
        full.setProjectStartDate("2027-02-01");
        full.setAccount(account);
        full.setProjectSkillsDetails(skills);
        full.setOpportunityClosedDetails(closed);
        OpportunityResponse.Opportunity bare = new OpportunityResponse.Opportunity();
        bare.setId("0061x00000XYZ");

        // Both opportunities are mapped with team id 9, and the models come back in list order.
        List<PurchaseOrderModel> models = purchaseOrderMapper.map(List.of(full, bare), 9L);
        PurchaseOrderModel model = models.get(0);
        // An opportunity maps to status CREATED and source SF, not the NEW and FAMSTACK of a
        // request.
        assertEquals(BaseProjectModel.Priority.HIGH, model.getPriority());
        assertEquals(BaseProjectModel.Complexity.COMPLEX, model.getComplexity());
        assertEquals(BaseProjectModel.Status.CREATED, model.getStatus());
        assertEquals(PurchaseOrderModel.Source.SF, model.getSource());
        // The opportunity id fills both purchaseOrderNumber and salesForceId.
        assertEquals("0061x00000ABC", model.getPurchaseOrderNumber());
        assertEquals("0061x00000ABC", model.getSalesForceId());
        assertEquals("Fixed", model.getContractType());
        assertEquals("Acme", model.getAccountName());
        assertEquals(9L, model.getUserTeamId());
        // The start date 2027-02-01 becomes midnight of that day.
        assertEquals(Timestamp.valueOf("2027-02-01 00:00:00"), model.getEstStartTime());
        // The estimate is JSON text keyed by service line; Analytics carries its rate 95.5 as
        // estHourlyRate, and Coding is present though unpriced.
        assertTrue(model.getServiceLineEstimate().contains("\"Analytics\":{"));
        assertTrue(model.getServiceLineEstimate().contains("\"estHourlyRate\":95.5"));
        assertTrue(model.getServiceLineEstimate().contains("\"Coding\":{"));

        // The bare opportunity has no closed records, so it has no contract type.
        assertNull(models.get(1).getContractType());
        // Without skill details the estimate is the four-letter text null, not a null reference.
        assertEquals("null", models.get(1).getServiceLineEstimate());
        // A null list gives an empty list, not null or an error.
        assertTrue(purchaseOrderMapper.map(null, 9L).isEmpty());
    }
}
