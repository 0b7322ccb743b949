/*
 * Gives each model type a table-backed store on top of an R2DBC entity template. Writes choose
 * insert or update by the id. Reads and deletes either match one column by equality or run raw SQL
 * whose rows the template's converter maps back to the model. The model class passed by the
 * subclass selects both the table and the row mapping for every typed query.
 */
package com.fs.ps.app.domain.repository.service;

import com.fs.ps.app.domain.model.BaseRepositoryModel;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.data.r2dbc.core.R2dbcEntityTemplate;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import static org.springframework.data.relational.core.query.Criteria.where;
import static org.springframework.data.relational.core.query.Query.query;

/**
 * Stores and reads one kind of model in its table: a model without an id is inserted, one with an id
 * is updated.
 */
public abstract class BaseRepositoryService<T extends BaseRepositoryModel> {

    protected final R2dbcEntityTemplate template;
    private final Class<T> modelClass;

    protected BaseRepositoryService(R2dbcEntityTemplate template, Class<T> modelClass) {
        this.template = template;
        this.modelClass = modelClass;
    }

    public Mono<T> save(T model) {
        // A null id means the row does not exist yet, so the insert lets the database assign the
        // id, and callers read it from the returned model.
        return Objects.isNull(model.getId()) ? template.insert(model) : template.update(model);
    }

    public Flux<T> saveAll(List<T> models) {
        // concatMap saves one model after another in list order; an empty list completes with no
        // saves.
        return Flux.fromIterable(models).concatMap(this::save);
    }

    public Mono<T> findById(Long id) {
        // selectOne gives an empty Mono when no row has the id.
        return template.selectOne(query(where("id").is(id)), modelClass);
    }

    public Mono<Void> removeById(Long id) {
        return removeBy("id", id);
    }

    protected Flux<T> findBy(String column, Object value) {
        return template.select(query(where(column).is(value)), modelClass);
    }

    protected Mono<Void> removeBy(String column, Object value) {
        return template.delete(query(where(column).is(value)), modelClass).then();
    }

    /**
     * Runs a select whose rows are of this model's table, with named parameters.
     */
    protected Flux<T> select(String sql, Map<String, Object> parameters) {
        return template.getDatabaseClient().sql(sql).bindValues(parameters)
                .map((row, metadata) -> template.getConverter().read(modelClass, row, metadata))
                .all();
    }
}
