-- Tables of Spring Security's JdbcUserDetailsManager (the code also reads "select username from Users").
CREATE TABLE IF NOT EXISTS users (
    username VARCHAR(50) NOT NULL PRIMARY KEY,
    password VARCHAR(100) NOT NULL,
    enabled BOOLEAN NOT NULL
);
CREATE TABLE IF NOT EXISTS authorities (
    username VARCHAR(50) NOT NULL,
    authority VARCHAR(50) NOT NULL,
    CONSTRAINT fk_authorities_users FOREIGN KEY (username) REFERENCES users (username)
);
CREATE UNIQUE INDEX IF NOT EXISTS ix_auth_username ON authorities (username, authority);

-- First administrator, made only while no user exists: login admin, password admin. It goes into
-- both stores: the JDBC tables above and the ExamineUser entity (the one the login checks). The
-- password is stored as passwordEncoder encodes it (SHA-256, hex).
INSERT INTO users (username, password, enabled)
    SELECT 'admin', '8c6976e5b5410415bde908bd4dee15dfb167a9c873fc4bb8a81f6f2ab448a918', TRUE
    WHERE NOT EXISTS (SELECT 1 FROM ExamineUser) AND NOT EXISTS (SELECT 1 FROM users WHERE username = 'admin');
INSERT INTO authorities (username, authority)
    SELECT 'admin', 'ROLE_ADMIN'
    WHERE NOT EXISTS (SELECT 1 FROM ExamineUser) AND NOT EXISTS (SELECT 1 FROM authorities WHERE username = 'admin');
INSERT INTO ExamineUser (username, password, enabled, accountNonExpired, accountNonLocked, credentialsNonExpired, fullName)
    SELECT 'admin', '8c6976e5b5410415bde908bd4dee15dfb167a9c873fc4bb8a81f6f2ab448a918',
           TRUE, TRUE, TRUE, TRUE, 'Administrator'
    WHERE NOT EXISTS (SELECT 1 FROM ExamineUser);
INSERT INTO ExamineUser_roles (ExamineUser_id, roles)
    SELECT u.id, 'ROLE_ADMIN' FROM ExamineUser u
    WHERE u.username = 'admin' AND NOT EXISTS (SELECT 1 FROM ExamineUser_roles r WHERE r.ExamineUser_id = u.id);
