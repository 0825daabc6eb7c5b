CREATE TABLE IF NOT EXISTS article (
    id      VARCHAR(32) PRIMARY KEY,
    channel VARCHAR(32),
    title   VARCHAR(500),
    date    VARCHAR(32),
    content TEXT
);
