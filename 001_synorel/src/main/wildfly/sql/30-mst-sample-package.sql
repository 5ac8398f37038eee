-- An MST sample package in the package database: CLIHUMSTP00002000PKG002, named after the project's MST sample data
-- (005_synorel resources org/synorel/mst/tester/CLIHUMSTP00002000PKG002: program CLI, test HUM), structure MST. Its
-- components are those of the GRE sample package (20-sample-package.sql) under the ids of this package (GREPPT ->
-- CLIHUM), sizes and checksums taken anew. It is only in the package database: nothing lists it for loading until a
-- draft package load (README: Draft package load) fetches its MST data from IBIS, stores it (TST_ADM_INFO, TST_DTA,
-- ADM_CNTRL_DFNTN, DLVY_TMPLT) and lists the package (TST_PKG_LST, TST_PKG_ADM, ADM_LIST); the MST admin cache then
-- reads the admin control definition, delivery templates and test data back from those tables when the package loads.
SET @o = 'GREPPTPP100001000PKG001', @p = 'CLIHUMSTP00002000PKG002';

INSERT INTO IBTPKG.TST_PKG (TST_PKG_CDE, RLS_NO, TST_PKG_DESC, TST_PKG_ERLY_DLVR_DTE, TST_PKG_LTE_DLVR_DTE,
  TST_PGM_SYS_CDE, TST_FUNC_CDE, TST_PKG_SCR_TYP_CDE, TST_SKM_CDE, TST_PKG_XML_FLG, TST_PKG_STRC_SPEC_TXT,
  TST_PKG_DLVY_TXT, SCR_MDUL_NAM, CMPST_TST_FLG, TRGT_SYS_NAM)
VALUES (@p, 1, 'CLEP Humanities MST (sample)', '2024-01-01', '2099-12-31', 'CLI', 'HUM', 'N', NULL, 'X', 'MST',
  'MST', 'SKM', 'N', 'iBT');

INSERT INTO IBTPKG.TST_CMPNT
SELECT @p, c.id, 0, LENGTH(c.b), 0, c.b, CRC32(c.b)
FROM (SELECT REPLACE(REPLACE(REPLACE(TST_CMPNT_CDE, @o, @p), 'GREPPTPP100001000', 'CLIHUMSTP00002000'), 'GREPPT', 'CLIHUM') id,
    REPLACE(REPLACE(REPLACE(TST_CMPNT_BLOB_TXT, @o, @p), 'GREPPTPP100001000', 'CLIHUMSTP00002000'), 'GREPPT', 'CLIHUM') b
  FROM IBTPKG.TST_CMPNT WHERE TST_PKG_CDE = @o) c;

INSERT INTO IBTPKG.TST_CMPNT_DEP
SELECT @p, REPLACE(REPLACE(REPLACE(TST_CMPNT_CDE_P, @o, @p), 'GREPPTPP100001000', 'CLIHUMSTP00002000'), 'GREPPT', 'CLIHUM'),
  REPLACE(REPLACE(TST_CMPNT_CDE, 'GREPPTPP100001000', 'CLIHUMSTP00002000'), 'GREPPT', 'CLIHUM')
FROM IBTPKG.TST_CMPNT_DEP WHERE TST_PKG_CDE_P = @o;
