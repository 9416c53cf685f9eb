-- Source of the radar database that the servers' stand-in hands out at /radar/RadarDB (the
-- app's download, read by sqlite/RadarDB.java). The stand-in builds that file from this script
-- with sqlite3 at run time: sqlite3 <file> < stubs/server/data/radar.sql
-- Seed data for the test stretch of COMMON (AP-7, PK 100-120, heading 45; see STRETCH.md).
-- x = longitude, y = latitude.
DROP TABLE IF EXISTS radar;
DROP TABLE IF EXISTS pks_radar;

-- tipo 'TI'/'TF' = start/end of a section (paired by tramid), other = fixed; velocitat km/h.
CREATE TABLE radar (id TEXT, tipo TEXT, x REAL, y REAL, sentit TEXT, via TEXT, velocitat REAL, tramid TEXT);
INSERT INTO radar VALUES
('RAD106', 'F', 2.050946, 41.538154, 'Inc', 'AP-7', 120, NULL),
('RAD112', 'TI', 2.101892, 41.576308, 'Inc', 'AP-7', 100, 'TR112'),
('RAD114', 'TF', 2.118874, 41.589026, 'Inc', 'AP-7', 100, 'TR112');

-- One point per radar, 600 m before it in its direction (rumb = bearing): a fix within 600 m
-- of it, heading within 45 degrees, gives the direction the radar needs. None lies within
-- 600 m after its radar, so a radar just passed is not taken again.
CREATE TABLE pks_radar (codi TEXT, radar_id TEXT, x REAL, y REAL, rumb REAL, sentit TEXT);
INSERT INTO pks_radar VALUES
('AP-7 105.4 Inc', 'RAD106', 2.045851, 41.534339, 45, 'Inc'),
('AP-7 111.4 Inc', 'RAD112', 2.096797, 41.572493, 45, 'Inc'),
('AP-7 113.4 Inc', 'RAD114', 2.113779, 41.585211, 45, 'Inc');

PRAGMA user_version = 11;
