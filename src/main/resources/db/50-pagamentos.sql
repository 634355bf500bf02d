-- The accounts area's settings the online payments read (chronological payment order, the euro currency).
CREATE TABLE IF NOT EXISTS CONFIG_CXA (ID NUMBER(10) NOT NULL, OBRIG_PAGTO_ORDEM_CRONO CHAR(1), OBRIG_PAGTO_TIPO_ITEM VARCHAR2(20), CD_MOEDA_EUR NUMBER(10), CONSTRAINT PK_CONFIG_CXA PRIMARY KEY (ID));
