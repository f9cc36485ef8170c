PRAGMA user_version = 40;
-- Bundled read-only database: Victoria (V), Northern Charing Cross branch (N) and Jubilee (J)
-- through central London. Station ids are TrackerNet codes holding none of the letters V, N, J.
-- Times are seconds since midnight; a pattern is "offset;stationId,..." from the trip start.
-- dire 0 runs along the STATIONS row order and ends at ROUTES *_dn and STATIONS.upTerminus
-- (Arrivals' south side and the timetable's left column), dire 1 at ROUTES *_up / dnTerminus.
BEGIN;

CREATE TABLE ROUTES (route_id TEXT PRIMARY KEY, route_color TEXT,
  wkd_day_up TEXT, wkd_day_dn TEXT, wkd_night_up TEXT, wkd_night_dn TEXT,
  sat_day_up TEXT, sat_day_dn TEXT, sat_night_up TEXT, sat_night_dn TEXT,
  sun_day_up TEXT, sun_day_dn TEXT, sun_night_up TEXT, sun_night_dn TEXT);
INSERT INTO ROUTES SELECT r, c, u, d, u, d, u, d, u, d, u, d, u, d FROM (
  SELECT 'V' r, '0098D4' c, 'V_HBY' u, 'V_GPK' d UNION ALL
  SELECT 'N', '000000', 'N_WST', 'N_WLO' UNION ALL
  SELECT 'J', 'A0A5A9', 'J_BST', 'J_SWK');

CREATE TABLE GTFS_ROUTES (route_id TEXT PRIMARY KEY, route_short_name TEXT, route_color TEXT, route_text_color TEXT);
INSERT INTO GTFS_ROUTES VALUES
  ('V', 'Victoria', '0098D4', 'FFFFFF'),
  ('N', 'Northern', '000000', 'FFFFFF'),
  ('J', 'Jubilee', 'A0A5A9', 'FFFFFF');

-- One row per line and station; one station keeps one map point and lat/lon on every line.
CREATE TABLE STATIONS (_id INTEGER PRIMARY KEY, route_id TEXT, station_id TEXT, unique_station_id TEXT,
  station_name TEXT, day_x INTEGER, day_y INTEGER, night_x INTEGER, night_y INTEGER,
  station_lat REAL, station_lon REAL, borough TEXT, upTerminus TEXT, dnTerminus TEXT);
CREATE TEMP TABLE s (sid, name, x, y, lat, lon, zone);
INSERT INTO s VALUES
  ('HBY', 'Highbury & Islington', 1750, 150, 51.5460, -0.1040, '2'),
  ('KXX', 'King''s Cross St. Pancras', 1300, 350, 51.5308, -0.1238, '1'),
  ('EUS', 'Euston', 1000, 450, 51.5282, -0.1337, '1'),
  ('WST', 'Warren Street', 850, 600, 51.5247, -0.1384, '1'),
  ('OXC', 'Oxford Circus', 750, 900, 51.5152, -0.1415, '1'),
  ('GPK', 'Green Park', 750, 1150, 51.5067, -0.1428, '1'),
  ('GST', 'Goodge Street', 950, 720, 51.5205, -0.1347, '1'),
  ('TCR', 'Tottenham Court Road', 1050, 850, 51.5165, -0.1310, '1'),
  ('LSQ', 'Leicester Square', 1150, 1000, 51.5113, -0.1281, '1'),
  ('CHX', 'Charing Cross', 1150, 1130, 51.5080, -0.1247, '1'),
  ('EMB', 'Embankment', 1260, 1230, 51.5074, -0.1223, '1'),
  ('WLO', 'Waterloo', 1350, 1350, 51.5036, -0.1143, '1'),
  ('BST', 'Baker Street', 300, 700, 51.5226, -0.1571, '1'),
  ('BDS', 'Bond Street', 500, 900, 51.5142, -0.1494, '1'),
  ('WMS', 'Westminster', 1050, 1450, 51.5010, -0.1254, '1'),
  ('SWK', 'Southwark', 1650, 1300, 51.5041, -0.1052, '1');
CREATE TEMP TABLE l (route, seq, sid, up, dn);
INSERT INTO l VALUES
  ('V', 1, 'HBY', 'GPK', 'HBY'), ('V', 2, 'KXX', 'GPK', 'HBY'), ('V', 3, 'EUS', 'GPK', 'HBY'),
  ('V', 4, 'WST', 'GPK', 'HBY'), ('V', 5, 'OXC', 'GPK', 'HBY'), ('V', 6, 'GPK', 'GPK', 'HBY'),
  ('N', 1, 'WST', 'WLO', 'WST'), ('N', 2, 'GST', 'WLO', 'WST'), ('N', 3, 'TCR', 'WLO', 'WST'),
  ('N', 4, 'LSQ', 'WLO', 'WST'), ('N', 5, 'CHX', 'WLO', 'WST'), ('N', 6, 'EMB', 'WLO', 'WST'),
  ('N', 7, 'WLO', 'WLO', 'WST'),
  ('J', 1, 'BST', 'SWK', 'BST'), ('J', 2, 'BDS', 'SWK', 'BST'), ('J', 3, 'GPK', 'SWK', 'BST'),
  ('J', 4, 'WMS', 'SWK', 'BST'), ('J', 5, 'WLO', 'SWK', 'BST'), ('J', 6, 'SWK', 'SWK', 'BST');
INSERT INTO STATIONS (route_id, station_id, unique_station_id, station_name, day_x, day_y, night_x, night_y,
  station_lat, station_lon, borough, upTerminus, dnTerminus)
  SELECT route, l.sid, route || '_' || l.sid, name, x, y, x, y, lat, lon, zone, up, dn
  FROM l JOIN s ON s.sid = l.sid ORDER BY instr('VNJ', route), seq;

CREATE TABLE PATTERNS (_id INTEGER PRIMARY KEY, pattern TEXT, dire INTEGER);
INSERT INTO PATTERNS VALUES
  (1, '0;HBY,180;KXX,300;EUS,390;WST,510;OXC,630;GPK', 0),
  (2, '0;GPK,120;OXC,240;WST,330;EUS,450;KXX,630;HBY', 1),
  (3, '0;WST,60;GST,150;TCR,240;LSQ,330;CHX,390;EMB,510;WLO', 0),
  (4, '0;WLO,120;EMB,180;CHX,270;LSQ,360;TCR,450;GST,510;WST', 1),
  (5, '0;BST,120;BDS,240;GPK,360;WMS,450;WLO,540;SWK', 0),
  (6, '0;SWK,90;WLO,180;WMS,300;GPK,420;BDS,540;BST', 1);

-- Every day type finds row 1: its Vals '0' matches the code's "Vals = '0'" test.
CREATE TABLE STR_LONDON_DAYS_OF_WEEK_LISTS (_id INTEGER PRIMARY KEY, Vals TEXT);
INSERT INTO STR_LONDON_DAYS_OF_WEEK_LISTS VALUES (1, '0');

-- A train every 10 minutes round the clock (Night Tube lines), each line and direction shifted.
CREATE TABLE STOP_TIMES (route_id TEXT, day_type INTEGER, start_time INTEGER, pattern_idx INTEGER);
WITH RECURSIVE t(s) AS (SELECT 0 UNION ALL SELECT s + 600 FROM t WHERE s + 600 < 86400),
  p(route, idx, shift) AS (VALUES ('V', 1, 0), ('V', 2, 300), ('N', 3, 120), ('N', 4, 420), ('J', 5, 240), ('J', 6, 540))
INSERT INTO STOP_TIMES (route_id, day_type, start_time, pattern_idx)
  SELECT route, 1, s + shift, idx FROM t, p ORDER BY s + shift, idx;

-- Interchanges within one station (X to X), in seconds.
CREATE TABLE TRANSFERS (_id INTEGER PRIMARY KEY, from_stop_id TEXT, to_stop_id TEXT, transfer_type INTEGER, min_transfer_time INTEGER);
INSERT INTO TRANSFERS (from_stop_id, to_stop_id, transfer_type, min_transfer_time) VALUES
  ('WST', 'WST', 2, 180), ('GPK', 'GPK', 2, 300), ('WLO', 'WLO', 2, 240);

-- Where to ride: the car nearest the way to the next line (F front, M middle, B back).
CREATE TABLE TRANS_INFO (before_from_stop_id TEXT, from_stop_id TEXT, to_stop_id TEXT, after_to_stop_id TEXT, position TEXT);
INSERT INTO TRANS_INFO (before_from_stop_id, from_stop_id, to_stop_id, after_to_stop_id, position) VALUES
  ('EUS', 'WST', 'WST', 'GST', 'M'), ('GST', 'WST', 'WST', 'EUS', 'M'),
  ('OXC', 'GPK', 'GPK', 'WMS', 'F'), ('WMS', 'GPK', 'GPK', 'OXC', 'B'),
  ('EMB', 'WLO', 'WLO', 'SWK', 'F'), ('SWK', 'WLO', 'WLO', 'EMB', 'B');

CREATE TABLE ENTRANCE (name TEXT, "desc" TEXT, routes TEXT, lon REAL, lat REAL, stations TEXT);
INSERT INTO ENTRANCE (name, "desc", routes, lon, lat, stations) VALUES
  ('Oxford Circus', 'Oxford Street north side, east of Regent Street', 'V', -0.1413, 51.5155, 'OXC'),
  ('Oxford Circus', 'Oxford Street north side, west of Regent Street', 'V', -0.1419, 51.5155, 'OXC'),
  ('Oxford Circus', 'Oxford Street south side, east of Regent Street', 'V', -0.1413, 51.5151, 'OXC'),
  ('Oxford Circus', 'Oxford Street south side, west of Regent Street', 'V', -0.1419, 51.5151, 'OXC'),
  ('King''s Cross St. Pancras', 'Euston Road', 'V', -0.1235, 51.5306, 'KXX'),
  ('King''s Cross St. Pancras', 'St Pancras International', 'V', -0.1262, 51.5312, 'KXX'),
  ('Waterloo', 'Main line station', 'N,J', -0.1128, 51.5032, 'WLO');

-- Track between neighbouring stations of each line, here the straight line between them.
CREATE TABLE STATIONS_SHAPES (fromStation TEXT, toStation TEXT, shape_pt_lat REAL, shape_pt_lon REAL, seq INTEGER);
WITH pr AS (SELECT a.station_id f, b.station_id t, a.station_lat alat, a.station_lon alon, b.station_lat blat,
    b.station_lon blon FROM STATIONS a JOIN STATIONS b ON b._id = a._id + 1 AND b.route_id = a.route_id)
INSERT INTO STATIONS_SHAPES (fromStation, toStation, shape_pt_lat, shape_pt_lon, seq)
  SELECT f, t, alat, alon, 1 FROM pr UNION ALL SELECT f, t, blat, blon, 2 FROM pr;

COMMIT;
