-- The sign-in stand-in's users: groups (comma separated) and profile keys (key=value, comma separated).
CREATE TABLE DIF_USERS (USER_ID VARCHAR2(50) PRIMARY KEY, GROUPS VARCHAR2(400) NOT NULL, PROFILE VARCHAR2(400));
