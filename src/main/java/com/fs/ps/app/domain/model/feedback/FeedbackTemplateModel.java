/*
 * A template row, plus an info copy that FeedbackMapper fills from it by field name; the info
 * drops the creator and modifier ids.
 */
package com.fs.ps.app.domain.model.feedback;

import com.fs.ps.app.domain.model.BaseRepositoryModel;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.springframework.data.relational.core.mapping.Table;

/**
 * The questions of a feedback, for one type of item.
 */
@Getter
@Setter
@ToString(callSuper = true)
@Table("feedback_template")
public class FeedbackTemplateModel extends BaseRepositoryModel {
    private String name;
    private Type type;
    /**
     * The questions, as JSON.
     */
    private String questions;

    /**
     * PROJECT is the only kind of item a template can name, so adding a kind means adding a
     * constant here.
     */
    public enum Type {
        PROJECT
    }

    @Getter
    @Setter
    @ToString
    public static class FeedbackTemplateInfo {
        private Long id;
        private String name;
        private Type type;
        private String questions;
    }
}
