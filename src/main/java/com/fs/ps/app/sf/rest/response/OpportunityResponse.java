/*
 * Holds opportunity data in nested static classes that have Lombok getters, setters and toString
 * and no logic. The outer class has no members of its own, and the nested types are used directly.
 */
package com.fs.ps.app.sf.rest.response;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Salesforce opportunities as the project reads them.
 */
public class OpportunityResponse {

    @Getter
    @Setter
    @ToString
    public static class Opportunity {
        private String id;
        private String name;
        private String description;
        private String bidNumber;
        /**
         * Dates such as "2026-03-01".
         */
        private String projectStartDate;
        private String projectEndDate;
        /**
         * The account, contact role and owner share one name-and-email shape; in the mapper test
         * the account's name becomes the purchase order's account name.
         */
        private NamedRecord account;
        private NamedRecord contactRole;
        private NamedRecord owner;
        private String proposalNumber;
        private ProjectSkillsDetailsR projectSkillsDetails;
        private OpportunityClosedDetailsR opportunityClosedDetails;
        private String surveyType;
        private String sample;
        private String solutionsServices;
        private String currencyCode;
        private String type;
    }

    /**
     * An account, contact or owner.
     */
    @Getter
    @Setter
    @ToString
    public static class NamedRecord {
        private String name;
        private String email;
    }

    @Getter
    @Setter
    @ToString
    public static class OpportunityClosedDetailsR {
        /**
         * In the mapper test, with the records Fixed then Hourly, the purchase order's contract
         * type is Fixed.
         */
        private List<OpportunityClosedRecord> opportunityClosedRecords;
    }

    @Getter
    @Setter
    @ToString
    public static class OpportunityClosedRecord {
        private String typeOfContract;
    }

    @Getter
    @Setter
    @ToString
    public static class ProjectSkillsDetailsR {
        private List<ProjectSkillsRecord> projectSkills;
    }

    @Getter
    @Setter
    @ToString
    public static class ProjectSkillsRecord {
        private String serviceLine;
        /**
         * Boxed Double, so an absent value stays null rather than 0, as for the unpriced record in
         * the mapper test.
         */
        private Double estimatedHours;
        private Double hourlyFTEPerMonthRate;
        private String currencyIsoCode;
    }
}
