-- The main database (db.* settings): the schema of its user and one small table.
CREATE SCHEMA IF NOT EXISTS APPUSER;
DROP TABLE IF EXISTS APPUSER.CASES;
CREATE TABLE APPUSER.CASES(ID INT PRIMARY KEY, NAME VARCHAR(40), STATUS VARCHAR(10));
INSERT INTO APPUSER.CASES VALUES (1, 'Benefit claim Ada', 'OPEN'), (2, 'Benefit claim Boris', 'CLOSED'), (3, 'Benefit claim Chen', 'OPEN');
