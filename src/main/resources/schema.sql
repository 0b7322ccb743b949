CREATE TABLE IF NOT EXISTS employee (
    id BIGSERIAL PRIMARY KEY,
    email VARCHAR(255) NOT NULL,
    created_by BIGINT,
    modified_by BIGINT
);

CREATE TABLE IF NOT EXISTS feedback_template (
    id BIGSERIAL PRIMARY KEY,
    name VARCHAR(255),
    type VARCHAR(50) NOT NULL,
    questions TEXT,
    created_by BIGINT,
    modified_by BIGINT
);

CREATE TABLE IF NOT EXISTS feedback (
    id BIGSERIAL PRIMARY KEY,
    name VARCHAR(255),
    template_id BIGINT,
    item_id BIGINT,
    item_name VARCHAR(255),
    email_subject VARCHAR(255),
    service_lines VARCHAR(1000),
    expiry_date TIMESTAMP,
    recurring BOOLEAN NOT NULL DEFAULT FALSE,
    active BOOLEAN NOT NULL DEFAULT FALSE,
    created_by BIGINT,
    modified_by BIGINT
);

CREATE TABLE IF NOT EXISTS feedback_request (
    id BIGSERIAL PRIMARY KEY,
    feedback_id BIGINT NOT NULL,
    person_name VARCHAR(255),
    person_email VARCHAR(255),
    status VARCHAR(50),
    key TEXT,
    feedback_data TEXT,
    requested_date TIMESTAMP,
    received_date TIMESTAMP,
    created_by BIGINT,
    modified_by BIGINT
);
