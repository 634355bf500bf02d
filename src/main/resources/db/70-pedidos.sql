-- Paying-entity association requests: the request's date and the association a change or delete request is about; the school year's description.
ALTER TABLE PED_ASSOC_ENTD ADD DT_PEDIDO DATE;
ALTER TABLE PED_ASSOC_ENTD ADD CD_ASSOC NUMBER(10);
ALTER TABLE T_LECTIVO ADD DS_LECTIVO VARCHAR2(50);
