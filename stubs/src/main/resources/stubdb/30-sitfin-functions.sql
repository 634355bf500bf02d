-- MANU_CXA functions the financial situation and payment plan SQL calls.
CREATE SCHEMA IF NOT EXISTS MANU_CXA;
CREATE ALIAS IF NOT EXISTS MANU_CXA.DESC_MOEDA_CONV_REF FOR "pt.bratevex.alratro.model.db.ManuCxaMoedas.descMoedaConvRef";
CREATE ALIAS IF NOT EXISTS MANU_CXA.VALOR_PAGO_PPAGTO_PREST FOR "pt.bratevex.alratro.model.db.ManuCxaMoedas.valorPagoPpagtoPrest";
