-- Example source DBLP: publications and their authors (loaded by bin/db-setup.sh, can run twice)
CREATE DATABASE IF NOT EXISTS galvavia_example;
USE galvavia_example;

DROP TABLE IF EXISTS writes;
DROP TABLE IF EXISTS author;
DROP TABLE IF EXISTS publication;

CREATE TABLE publication (
	pubkey VARCHAR(64) NOT NULL PRIMARY KEY,
	title VARCHAR(255) NOT NULL,
	year INT,
	venue VARCHAR(64)
);

CREATE TABLE author (
	name VARCHAR(128) NOT NULL PRIMARY KEY
);

CREATE TABLE writes (
	pubkey VARCHAR(64) NOT NULL,
	name VARCHAR(128) NOT NULL,
	pos INT NOT NULL,
	PRIMARY KEY (pubkey, name)
);

INSERT INTO publication VALUES
	('journals/cacm/Codd70', 'A Relational Model of Data for Large Shared Data Banks', 1970, 'CACM'),
	('journals/tods/Chen76', 'The Entity-Relationship Model - Toward a Unified View of Data', 1976, 'TODS'),
	('conf/sigmod/SelingerACLP79', 'Access Path Selection in a Relational Database Management System', 1979, 'SIGMOD'),
	('conf/vldb/MadhavanBR01', 'Generic Schema Matching with Cupid', 2001, 'VLDB'),
	('journals/vldb/RahmB01', 'A Survey of Approaches to Automatic Schema Matching', 2001, 'VLDB J.');

INSERT INTO author VALUES
	('E. F. Codd'), ('Peter P. Chen'), ('Patricia G. Selinger'), ('Morton M. Astrahan'),
	('Jayant Madhavan'), ('Philip A. Bernstein'), ('Erhard Rahm');

INSERT INTO writes VALUES
	('journals/cacm/Codd70', 'E. F. Codd', 1),
	('journals/tods/Chen76', 'Peter P. Chen', 1),
	('conf/sigmod/SelingerACLP79', 'Patricia G. Selinger', 1),
	('conf/sigmod/SelingerACLP79', 'Morton M. Astrahan', 2),
	('conf/vldb/MadhavanBR01', 'Jayant Madhavan', 1),
	('conf/vldb/MadhavanBR01', 'Philip A. Bernstein', 2),
	('conf/vldb/MadhavanBR01', 'Erhard Rahm', 3),
	('journals/vldb/RahmB01', 'Erhard Rahm', 1),
	('journals/vldb/RahmB01', 'Philip A. Bernstein', 2);
