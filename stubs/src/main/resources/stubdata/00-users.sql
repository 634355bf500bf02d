INSERT INTO DIF_USERS VALUES ('admin', 'Administrators', NULL);
