-- Stand-in data for the payment settings administration: a user outside Administrators, fees, bank accounts and payment types.
INSERT INTO DIF_USERS VALUES ('operador', 'funcionarios', NULL);
INSERT INTO T_EMOLUME (CD_EMOLUME, DS_EMOLUME, CD_PUBLICO, ACTIVO) VALUES (71, 'Taxa de pagamento online', 'S', 'S');
INSERT INTO T_EMOLUME (CD_EMOLUME, DS_EMOLUME, CD_PUBLICO, ACTIVO) VALUES (72, 'Emolumento interno', 'N', 'S');
INSERT INTO T_EMOLUME (CD_EMOLUME, DS_EMOLUME, CD_PUBLICO, ACTIVO) VALUES (73, 'Taxa antiga', 'S', 'N');
INSERT INTO T_EMOLUME (CD_EMOLUME, DS_EMOLUME, CD_PUBLICO, ACTIVO) VALUES (74, 'Certidão', 'S', 'S');
INSERT INTO CONTA_BANC (CD_CONTA_BANC, DESCRICAO) VALUES (71, 'Conta à ordem principal');
INSERT INTO CONTA_BANC (CD_CONTA_BANC, DESCRICAO) VALUES (72, 'Conta de pagamentos online');
INSERT INTO T_TIPPAG (CD_TIPPAG, DS_TIPPAG) VALUES (71, 'Pagamento online');
INSERT INTO T_TIPPAG (CD_TIPPAG, DS_TIPPAG) VALUES (72, 'Multibanco');
