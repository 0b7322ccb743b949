package com.fs.ps.app.domain.model.feedback;

import com.fs.ps.app.domain.model.BaseRepositoryModel;
import com.fs.ps.app.domain.model.EmployeeModel;

import java.sql.Timestamp;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.springframework.data.relational.core.mapping.Table;

/**
 * A feedback asked about one item (such as a project) with one template, sent to several people as
 * feedback requests.
 */
@Getter
@Setter
@ToString(callSuper = true)
@Table("feedback")
public class FeedbackModel extends BaseRepositoryModel {
    private String name;
    private Long templateId;
    private Long itemId;
    private String itemName;
    private String emailSubject;
    private String serviceLines;
    /**
     * When set, the keys of its requests expire at this time.
     */
    private Timestamp expiryDate;
    private boolean recurring;
    private boolean active;

    /**
     * The feedback as the requests and their emails see it.
     */
    @Getter
    @Setter
    @ToString
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class FeedbackInfo {
        private Long id;
        private String name;
        private Long templateId;
        private Long itemId;
        private String itemName;
        private String emailSubject;
        private String serviceLines;
        private Timestamp expiryDate;
        private EmployeeModel requestedEmployeeInfo;
        private Long createdBy;
        private Long modifiedBy;
    }
}
