-- The MANU_CXA functions the online payments' SQL calls.
CREATE SCHEMA IF NOT EXISTS MANU_CXA;
CREATE ALIAS IF NOT EXISTS MANU_CXA.ITEM_PAGO FOR "pt.bratevex.alratro.model.db.ManuCxaItens.itemPago";
