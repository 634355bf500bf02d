-- The package functions the billing SQL calls, and Oracle's MONTHS_BETWEEN.
CREATE SCHEMA IF NOT EXISTS CALC;
CREATE SCHEMA IF NOT EXISTS FATURACAO;
CREATE SCHEMA IF NOT EXISTS MANU_CXA;
CREATE SCHEMA IF NOT EXISTS MANU_CSE;
CREATE ALIAS IF NOT EXISTS CALC.DESC_ESTADO_DOC FOR "pt.bratevex.alratro.model.db.FaturasDatabaseFunctions.descEstadoDoc";
CREATE ALIAS IF NOT EXISTS CALC.LECT_FORMATADO FOR "pt.bratevex.alratro.model.db.FaturasDatabaseFunctions.lectFormatado";
CREATE ALIAS IF NOT EXISTS CALC.SIMNAO FOR "pt.bratevex.alratro.model.db.FaturasDatabaseFunctions.simnao";
CREATE ALIAS IF NOT EXISTS FATURACAO.DEVOLVE_NR_DOCUMENTO FOR "pt.bratevex.alratro.model.db.FaturasDatabaseFunctions.devolveNrDocumento";
CREATE ALIAS IF NOT EXISTS MANU_CXA.DEVOLVE_NOME_IFINANCEIRA FOR "pt.bratevex.alratro.model.db.FaturasDatabaseFunctions.devolveNomeIfinanceira";
CREATE ALIAS IF NOT EXISTS MANU_CXA.DEVOLVE_CD_INSTITUIC_CONTA FOR "pt.bratevex.alratro.model.db.FaturasDatabaseFunctions.devolveCdInstituicConta";
CREATE ALIAS IF NOT EXISTS MANU_CXA.DEVOLVE_DS_INSTITUIC_CONTA FOR "pt.bratevex.alratro.model.db.FaturasDatabaseFunctions.devolveDsInstituicConta";
CREATE ALIAS IF NOT EXISTS MANU_CXA.DEVOLVE_MOEDA_REF FOR "pt.bratevex.alratro.model.db.FaturasDatabaseFunctions.devolveMoedaRef";
CREATE ALIAS IF NOT EXISTS MANU_CXA.CONVERTE_MOEDA_SUM FOR "pt.bratevex.alratro.model.db.FaturasDatabaseFunctions.converteMoedaSum";
CREATE ALIAS IF NOT EXISTS MANU_CXA.CONVERTE_MOEDA_REF FOR "pt.bratevex.alratro.model.db.FaturasDatabaseFunctions.converteMoedaRef";
CREATE ALIAS IF NOT EXISTS MANU_CXA.CONVERTE_MOEDA_REF_SUM FOR "pt.bratevex.alratro.model.db.FaturasDatabaseFunctions.converteMoedaRefSum";
CREATE ALIAS IF NOT EXISTS MANU_CXA.TIPO_ITEMCC FOR "pt.bratevex.alratro.model.db.FaturasDatabaseFunctions.tipoItemcc";
CREATE ALIAS IF NOT EXISTS MANU_CXA.DEVOLVE_DS_EMOLUME FOR "pt.bratevex.alratro.model.db.FaturasDatabaseFunctions.devolveDsEmolume";
CREATE ALIAS IF NOT EXISTS MANU_CXA.DEVOLVE_DS_TIPPAG FOR "pt.bratevex.alratro.model.db.FaturasDatabaseFunctions.devolveDsTippag";
CREATE ALIAS IF NOT EXISTS MANU_CSE.DEVOLVE_GRAU1_CURSO FOR "pt.bratevex.alratro.model.db.FaturasDatabaseFunctions.devolveGrau1Curso";
CREATE ALIAS IF NOT EXISTS MANU_CSE.DEVOLVE_DS_TBGRAUS_CURSO FOR "pt.bratevex.alratro.model.db.FaturasDatabaseFunctions.devolveDsTbgrausCurso";
CREATE ALIAS IF NOT EXISTS MONTHS_BETWEEN FOR "pt.bratevex.alratro.model.db.FaturasDatabaseFunctions.monthsBetween";
-- The view of the invoice lines' totals (created before these functions) calls them.
ALTER VIEW VWDETALHES_FACT_TOT RECOMPILE;
