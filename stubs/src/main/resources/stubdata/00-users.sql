-- Stand-in data: the administrator.
INSERT INTO DIF_USERS VALUES ('admin', 'Administrators', NULL);
