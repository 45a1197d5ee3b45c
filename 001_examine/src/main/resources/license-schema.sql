CREATE TABLE IF NOT EXISTS licenses (
    name VARCHAR,
    organization VARCHAR,
    email VARCHAR,
    issue_date DATE,
    valid_date DATE,
    usercount VARCHAR,
    application VARCHAR,
    version VARCHAR,
    edition VARCHAR,
    encodedLicense VARCHAR
);
