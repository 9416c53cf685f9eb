-- Source of the app's asset database src/main/assets/AutopistasDB (seed data for the test
-- stretch of COMMON: AP-7, PK 100-120, heading 45; see STRETCH.md). Rebuild the asset with:
--   sqlite3 src/main/assets/AutopistasDB < stubs/server/data/autopistas.sql
-- Read by sqlite/AutopistasDB.java; X = longitude, Y = latitude.
DROP TABLE IF EXISTS android_metadata;
DROP TABLE IF EXISTS PUNTS_CONTROL_N1;
DROP TABLE IF EXISTS PUNTS_CONTROL_N2;
DROP TABLE IF EXISTS PK;
DROP TABLE IF EXISTS POIS;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

-- Level-1 control points: TIPUS 'A' = access, other = toll barrier.
CREATE TABLE PUNTS_CONTROL_N1 (ID TEXT, NOM_PEATGE TEXT, TIPUS TEXT, VIA_CODI TEXT, PK INTEGER, X REAL, Y REAL);
INSERT INTO PUNTS_CONTROL_N1 VALUES
('PC104', 'Peatge de Montseny', 'B', 'AP-7', 104, 2.033964, 41.525436),
('PC110', 'Sortida 10 Sant Celoni', 'A', 'AP-7', 110, 2.084910, 41.563590);

-- Level-2 points. Barrier PC104: M at the barrier, L 900 m on the Inc side (PK 105):
-- M then L = entry Inc, L then M = exit Dec. Access PC110: M = toll plaza of the link road,
-- 450 m south-east of the motorway (out of the 300 m box of the carriageway); slip roads
-- S (exit) and E (entry) of each carriageway, whose SENTIT is the movement's direction.
CREATE TABLE PUNTS_CONTROL_N2 (ID TEXT, PCN1_ID TEXT, TIPUS TEXT, ORDRE INTEGER, VIA_CODI TEXT, SENTIT TEXT, PK INTEGER, X REAL, Y REAL);
INSERT INTO PUNTS_CONTROL_N2 VALUES
('PC104-M', 'PC104', 'M', 1, 'AP-7', NULL, 104, 2.033964, 41.525436),
('PC104-L', 'PC104', 'L', 2, 'AP-7', NULL, 105, 2.041606, 41.531159),
('PC110-M', 'PC110', 'M', 1, 'AP-7', NULL, 110, 2.088306, 41.560411),
('PC110-S1', 'PC110', 'S', 2, 'AP-7', 'Inc', 110, 2.083212, 41.561046),
('PC110-E1', 'PC110', 'E', 3, 'AP-7', 'Inc', 110, 2.088306, 41.564862),
('PC110-S2', 'PC110', 'S', 4, 'AP-7', 'Dec', 110, 2.086608, 41.566134),
('PC110-E2', 'PC110', 'E', 5, 'AP-7', 'Dec', 110, 2.081514, 41.562318);

-- Kilometre points, both directions; RUMB = bearing of the direction (degrees).
CREATE TABLE PK (VIA_CODI TEXT, PK INTEGER, SENTIT TEXT, X REAL, Y REAL, RUMB REAL);
INSERT INTO PK (VIA_CODI, PK, SENTIT, X, Y, RUMB) VALUES
('AP-7', 100, 'Inc', 2.000000, 41.500000, 45), ('AP-7', 100, 'Dec', 2.000000, 41.500000, 225),
('AP-7', 101, 'Inc', 2.008491, 41.506359, 45), ('AP-7', 101, 'Dec', 2.008491, 41.506359, 225),
('AP-7', 102, 'Inc', 2.016982, 41.512718, 45), ('AP-7', 102, 'Dec', 2.016982, 41.512718, 225),
('AP-7', 103, 'Inc', 2.025473, 41.519077, 45), ('AP-7', 103, 'Dec', 2.025473, 41.519077, 225),
('AP-7', 104, 'Inc', 2.033964, 41.525436, 45), ('AP-7', 104, 'Dec', 2.033964, 41.525436, 225),
('AP-7', 105, 'Inc', 2.042455, 41.531795, 45), ('AP-7', 105, 'Dec', 2.042455, 41.531795, 225),
('AP-7', 106, 'Inc', 2.050946, 41.538154, 45), ('AP-7', 106, 'Dec', 2.050946, 41.538154, 225),
('AP-7', 107, 'Inc', 2.059437, 41.544513, 45), ('AP-7', 107, 'Dec', 2.059437, 41.544513, 225),
('AP-7', 108, 'Inc', 2.067928, 41.550872, 45), ('AP-7', 108, 'Dec', 2.067928, 41.550872, 225),
('AP-7', 109, 'Inc', 2.076419, 41.557231, 45), ('AP-7', 109, 'Dec', 2.076419, 41.557231, 225),
('AP-7', 110, 'Inc', 2.084910, 41.563590, 45), ('AP-7', 110, 'Dec', 2.084910, 41.563590, 225),
('AP-7', 111, 'Inc', 2.093401, 41.569949, 45), ('AP-7', 111, 'Dec', 2.093401, 41.569949, 225),
('AP-7', 112, 'Inc', 2.101892, 41.576308, 45), ('AP-7', 112, 'Dec', 2.101892, 41.576308, 225),
('AP-7', 113, 'Inc', 2.110383, 41.582667, 45), ('AP-7', 113, 'Dec', 2.110383, 41.582667, 225),
('AP-7', 114, 'Inc', 2.118874, 41.589026, 45), ('AP-7', 114, 'Dec', 2.118874, 41.589026, 225),
('AP-7', 115, 'Inc', 2.127365, 41.595385, 45), ('AP-7', 115, 'Dec', 2.127365, 41.595385, 225),
('AP-7', 116, 'Inc', 2.135856, 41.601744, 45), ('AP-7', 116, 'Dec', 2.135856, 41.601744, 225),
('AP-7', 117, 'Inc', 2.144347, 41.608103, 45), ('AP-7', 117, 'Dec', 2.144347, 41.608103, 225),
('AP-7', 118, 'Inc', 2.152838, 41.614462, 45), ('AP-7', 118, 'Dec', 2.152838, 41.614462, 225),
('AP-7', 119, 'Inc', 2.161329, 41.620821, 45), ('AP-7', 119, 'Dec', 2.161329, 41.620821, 225),
('AP-7', 120, 'Inc', 2.169820, 41.627180, 45), ('AP-7', 120, 'Dec', 2.169820, 41.627180, 225);

-- Service areas, searched only off the network (DetectarAreaServei). The item's title shows
-- INFO and its text NOM (AutopistasDB.java:629-643 passes them swapped).
CREATE TABLE POIS (ID INTEGER, X REAL, Y REAL, TIPUS TEXT, NOM TEXT, INFO TEXT);
INSERT INTO POIS VALUES (1, 2.060286, 41.543877, 'AS', 'Àrea de Montseny', 'AP-7 PK 107 Inc');

PRAGMA user_version = 34;
