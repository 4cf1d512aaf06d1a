-- The transaction types that HiSwitchDsForQryTxn looks up by transaction code; 01 is a query.
CREATE TABLE PUBTTXIF (
    TX_CD  VARCHAR(20) NOT NULL PRIMARY KEY,
    TX_TYP CHAR(2)     NOT NULL
);
