/*
 * Looks up a single employee by id, reusing the repository service's lookup for a list of ids.
 */
package com.fs.ps.app.application.services.impl;

import com.fs.ps.app.domain.model.EmployeeModel;
import com.fs.ps.app.domain.repository.service.EmployeeRepositoryService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Mono;

@Service
public class EmployeeService {

    @Autowired
    private EmployeeRepositoryService employeeRepositoryService;

    /**
     * Wraps the id in a one-element list and keeps only the first element emitted; a null id makes
     * List.of throw NullPointerException before any lookup runs.
     */
    public Mono<EmployeeModel> getEmployeeDetails(Long employeeId) {
        return employeeRepositoryService.findAllEmployees(List.of(employeeId)).next();
    }
}
