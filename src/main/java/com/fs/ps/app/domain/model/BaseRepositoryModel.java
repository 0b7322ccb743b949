package com.fs.ps.app.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

import org.springframework.data.annotation.Id;

/**
 * What every stored model has: its id and the employees who created and last changed it.
 */
@Getter
@Setter
@ToString
@NoArgsConstructor
@SuperBuilder(toBuilder = true)
public abstract class BaseRepositoryModel {
    @Id
    private Long id;
    private Long createdBy;
    private Long modifiedBy;
}
