/*
 * An employee row; only the email is mapped beyond the shared id and audit fields.
 */
package com.fs.ps.app.domain.model;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.springframework.data.relational.core.mapping.Table;

@Getter
@Setter
@ToString(callSuper = true)
@Table("employee")
public class EmployeeModel extends BaseRepositoryModel {
    private String email;
}
