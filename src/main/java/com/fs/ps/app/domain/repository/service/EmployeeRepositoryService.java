/*
 * Employee store: the base operations bound to the employee model, plus a lookup of many employees
 * by id in one query.
 */
package com.fs.ps.app.domain.repository.service;

import com.fs.ps.app.domain.model.EmployeeModel;

import java.util.List;

import org.springframework.data.r2dbc.core.R2dbcEntityTemplate;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Flux;

import static org.springframework.data.relational.core.query.Criteria.where;
import static org.springframework.data.relational.core.query.Query.query;

@Service
public class EmployeeRepositoryService extends BaseRepositoryService<EmployeeModel> {

    public EmployeeRepositoryService(R2dbcEntityTemplate template) {
        super(template, EmployeeModel.class);
    }

    public Flux<EmployeeModel> findAllEmployees(List<Long> employeeIds) {
        // An id IN (...) criterion, so rows come back in database order and ids with no row are
        // simply missing from the result.
        return template.select(query(where("id").in(employeeIds)), EmployeeModel.class);
    }
}
