/*
 * Holds the shared project columns, which are built with the inherited SuperBuilder or set field
 * by field. BaseProjectMapper reads and writes all of them except archived and deleted, and it
 * reads status only when filling a response.
 */
package com.fs.ps.app.domain.model.project;

import com.fs.ps.app.domain.model.BaseRepositoryModel;

import java.sql.Timestamp;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * The fields that every kind of project shares.
 */
@Getter
@Setter
@ToString(callSuper = true)
@NoArgsConstructor
@SuperBuilder(toBuilder = true)
public abstract class BaseProjectModel extends BaseRepositoryModel {
    private String name;
    private String summary;
    private Status status;
    private Priority priority;
    private Complexity complexity;
    private Timestamp estStartTime;
    private Timestamp estCompletionTime;
    private Long userTeamId;
    /**
     * Primitive flags, so a new model starts with both false and neither can be null.
     */
    private boolean archived;
    private boolean deleted;

    public enum Status {
        NEW,
        CREATED
    }

    public enum Priority {
        LOW,
        MEDIUM,
        HIGH
    }

    public enum Complexity {
        SIMPLE,
        MEDIUM,
        COMPLEX
    }
}
