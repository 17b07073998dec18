-- Source of MasterDatafile.sqlite (built by make_assets.py), the station data MasterDataClient reads.
-- A handful of Manhattan stations around Times Sq. Map points are in map units (1 unit = 9 pixels of
-- the 13312 x 15872 map, MtaMapConstants.factor); MtaMapDirector.defaultMapPoint (241.526, 877.252)
-- is the centre of the Times Sq pill. Stop ids and coordinates are the MTA's GTFS ones; PATH stops
-- have no MTA GTFS id and use PATH_ plus PATH's station code.

-- MasterDataClientHelper.DATABASE_VERSION
PRAGMA user_version = 1;

CREATE TABLE MtaMapLocations (id INTEGER PRIMARY KEY, underway_station_id INTEGER NOT NULL,
    name TEXT NOT NULL, stop_color TEXT NOT NULL, borough TEXT NOT NULL);
-- area_type 'circle': area_json [x, y]; 'pill': [[x, y], ...]. center_* is the circle's point or the
-- mean of the pill's points.
CREATE TABLE MapTappables (id INTEGER PRIMARY KEY, mta_map_location_id INTEGER NOT NULL,
    is_primary INTEGER NOT NULL, area_type TEXT NOT NULL, area_json TEXT NOT NULL,
    center_x REAL NOT NULL, center_y REAL NOT NULL);
CREATE TABLE MapLocationsToTransitSystem (mta_map_location_id INTEGER NOT NULL, transit_system TEXT NOT NULL);
-- location_type 1: station, 0: platform (parent_station names its station).
CREATE TABLE GtfsStops (stop_id TEXT PRIMARY KEY, stop_name TEXT NOT NULL, numeric_latitude REAL NOT NULL,
    numeric_longitude REAL NOT NULL, location_type INTEGER NOT NULL, parent_station TEXT);
CREATE TABLE JoinMtaMapLocationsWithGtfsStops (mta_map_location_id INTEGER NOT NULL, gtfs_stop_id TEXT NOT NULL);
CREATE TABLE UnderwayStationDirectionLabelPairs (underway_station_id INTEGER NOT NULL, "type" TEXT NOT NULL,
    "left" TEXT NOT NULL, "right" TEXT NOT NULL);
CREATE TABLE UnderwayStationDirectionReversals (underway_station_id INTEGER NOT NULL, style TEXT NOT NULL,
    route TEXT NOT NULL);
CREATE TABLE MtaMapLocationsToUnderwayRoute (mta_map_location_id INTEGER NOT NULL, underway_route TEXT NOT NULL);

INSERT INTO MtaMapLocations VALUES
    (101, 1, 'Times Sq-42 St', 'white', 'manhattan'),
    (102, 2, '42 St-Port Authority Bus Terminal', 'white', 'manhattan'),
    (103, 3, '50 St', 'black', 'manhattan'),
    (104, 4, '34 St-Penn Station', 'white', 'manhattan'),
    (105, 262, '34 St-Herald Sq', 'white', 'manhattan'),
    (106, 262, '33rd Street', 'black', 'manhattan'),
    (107, 263, '23 St', 'black', 'manhattan'),
    (108, 263, '23rd Street', 'black', 'manhattan'),
    (109, 264, '14 St', 'black', 'manhattan'),
    (110, 264, '14th Street', 'black', 'manhattan'),
    (111, 500, '9th Street', 'black', 'manhattan'),
    (112, 499, 'Christopher Street', 'black', 'manhattan'),
    (113, 501, 'World Trade Center', 'black', 'manhattan'),
    (114, 264, '6 Av', 'black', 'manhattan');

INSERT INTO MapTappables VALUES
    (1, 101, 1, 'pill', '[[235.526, 871.252], [247.526, 883.252]]', 241.526, 877.252),
    (2, 102, 1, 'circle', '[205.2, 867.7]', 205.2, 867.7),
    (3, 103, 1, 'circle', '[228.6, 787.4]', 228.6, 787.4),
    (4, 104, 1, 'circle', '[238.3, 954.9]', 238.3, 954.9),
    (5, 105, 1, 'circle', '[271.0, 947.9]', 271.0, 947.9),
    (6, 106, 1, 'circle', '[300.0, 958.0]', 300.0, 958.0),
    (7, 107, 1, 'circle', '[271.1, 1050.9]', 271.1, 1050.9),
    (8, 108, 1, 'circle', '[300.0, 1050.0]', 300.0, 1050.0),
    (9, 109, 1, 'circle', '[271.2, 1121.6]', 271.2, 1121.6),
    (10, 110, 1, 'circle', '[300.0, 1130.0]', 300.0, 1130.0),
    (11, 111, 1, 'circle', '[300.0, 1181.4]', 300.0, 1181.4),
    (12, 112, 1, 'circle', '[209.1, 1236.3]', 209.1, 1236.3),
    (13, 113, 1, 'circle', '[300.2, 1508.8]', 300.2, 1508.8),
    (14, 114, 1, 'circle', '[244.0, 1128.0]', 244.0, 1128.0);

INSERT INTO MapLocationsToTransitSystem VALUES
    (101, 'nyct'), (102, 'nyct'), (103, 'nyct'), (104, 'nyct'), (105, 'nyct'), (107, 'nyct'),
    (109, 'nyct'), (114, 'nyct'),
    (106, 'path'), (108, 'path'), (110, 'path'), (111, 'path'), (112, 'path'), (113, 'path');

INSERT INTO GtfsStops VALUES
    ('127', 'Times Sq-42 St', 40.75529, -73.987495, 1, NULL),
    ('127N', 'Times Sq-42 St', 40.75529, -73.987495, 0, '127'),
    ('127S', 'Times Sq-42 St', 40.75529, -73.987495, 0, '127'),
    ('725', 'Times Sq-42 St', 40.755477, -73.987691, 1, NULL),
    ('725N', 'Times Sq-42 St', 40.755477, -73.987691, 0, '725'),
    ('725S', 'Times Sq-42 St', 40.755477, -73.987691, 0, '725'),
    ('R16', 'Times Sq-42 St', 40.754672, -73.986754, 1, NULL),
    ('R16N', 'Times Sq-42 St', 40.754672, -73.986754, 0, 'R16'),
    ('R16S', 'Times Sq-42 St', 40.754672, -73.986754, 0, 'R16'),
    ('902', 'Times Sq', 40.755983, -73.986229, 1, NULL),
    ('902N', 'Times Sq', 40.755983, -73.986229, 0, '902'),
    ('902S', 'Times Sq', 40.755983, -73.986229, 0, '902'),
    ('A27', '42 St-Port Authority Bus Terminal', 40.757308, -73.989735, 1, NULL),
    ('A27N', '42 St-Port Authority Bus Terminal', 40.757308, -73.989735, 0, 'A27'),
    ('A27S', '42 St-Port Authority Bus Terminal', 40.757308, -73.989735, 0, 'A27'),
    ('126', '50 St', 40.761728, -73.983849, 1, NULL),
    ('126N', '50 St', 40.761728, -73.983849, 0, '126'),
    ('126S', '50 St', 40.761728, -73.983849, 0, '126'),
    ('128', '34 St-Penn Station', 40.750373, -73.991057, 1, NULL),
    ('128N', '34 St-Penn Station', 40.750373, -73.991057, 0, '128'),
    ('128S', '34 St-Penn Station', 40.750373, -73.991057, 0, '128'),
    ('D17', '34 St-Herald Sq', 40.749719, -73.987823, 1, NULL),
    ('D17N', '34 St-Herald Sq', 40.749719, -73.987823, 0, 'D17'),
    ('D17S', '34 St-Herald Sq', 40.749719, -73.987823, 0, 'D17'),
    ('R17', '34 St-Herald Sq', 40.749567, -73.98795, 1, NULL),
    ('R17N', '34 St-Herald Sq', 40.749567, -73.98795, 0, 'R17'),
    ('R17S', '34 St-Herald Sq', 40.749567, -73.98795, 0, 'R17'),
    ('D18', '23 St', 40.742878, -73.992821, 1, NULL),
    ('D18N', '23 St', 40.742878, -73.992821, 0, 'D18'),
    ('D18S', '23 St', 40.742878, -73.992821, 0, 'D18'),
    ('D19', '14 St', 40.738228, -73.996209, 1, NULL),
    ('D19N', '14 St', 40.738228, -73.996209, 0, 'D19'),
    ('D19S', '14 St', 40.738228, -73.996209, 0, 'D19'),
    ('L02', '6 Av', 40.737335, -73.996786, 1, NULL),
    ('L02N', '6 Av', 40.737335, -73.996786, 0, 'L02'),
    ('L02S', '6 Av', 40.737335, -73.996786, 0, 'L02'),
    ('PATH_33S', '33rd Street', 40.74891, -73.98837, 1, NULL),
    ('PATH_23S', '23rd Street', 40.74292, -73.99273, 1, NULL),
    ('PATH_14S', '14th Street', 40.73732, -73.99694, 1, NULL),
    ('PATH_09S', '9th Street', 40.73424, -73.99894, 1, NULL),
    ('PATH_CHR', 'Christopher Street', 40.73296, -74.00711, 1, NULL),
    ('PATH_WTC', 'World Trade Center', 40.71175, -74.0123, 1, NULL);

INSERT INTO JoinMtaMapLocationsWithGtfsStops VALUES
    (101, '127'), (101, '127N'), (101, '127S'), (101, '725'), (101, '725N'), (101, '725S'),
    (101, 'R16'), (101, 'R16N'), (101, 'R16S'), (101, '902'), (101, '902N'), (101, '902S'),
    (102, 'A27'), (102, 'A27N'), (102, 'A27S'),
    (103, '126'), (103, '126N'), (103, '126S'),
    (104, '128'), (104, '128N'), (104, '128S'),
    (105, 'D17'), (105, 'D17N'), (105, 'D17S'), (105, 'R17'), (105, 'R17N'), (105, 'R17S'),
    (107, 'D18'), (107, 'D18N'), (107, 'D18S'),
    (109, 'D19'), (109, 'D19N'), (109, 'D19S'),
    (114, 'L02'), (114, 'L02N'), (114, 'L02S'),
    (106, 'PATH_33S'), (108, 'PATH_23S'), (110, 'PATH_14S'), (111, 'PATH_09S'), (112, 'PATH_CHR'),
    (113, 'PATH_WTC');

-- Left shows south (and west), right north (and east), unless reversed below.
INSERT INTO UnderwayStationDirectionLabelPairs VALUES
    (1, 'combined', 'downtown/westbound', 'uptown/eastbound'),
    (2, 'combined', 'downtown&BK', 'uptown&Q'),
    (3, 'southNorth', 'downtown', 'uptown'),
    (4, 'combined', 'downtown&BK', 'uptown&BX'),
    (262, 'combined', 'downtown&BK', 'uptown&Q'),
    (263, 'combined', 'downtown&BK', 'uptown&Q'),
    (264, 'combined', 'downtown/westbound', 'uptown/eastbound'),
    (499, 'path', 'pathToNJ', 'pathToNY'),
    (500, 'path', 'pathToNJ', 'pathToNY'),
    (501, 'path', 'pathToNJ', 'pathToNY');

-- The L's northbound trains run west (to 8 Av) and southbound east (to Canarsie).
INSERT INTO UnderwayStationDirectionReversals VALUES (264, 'southNorth', 'L');

-- PATH locations have no rows.
INSERT INTO MtaMapLocationsToUnderwayRoute VALUES
    (101, '1'), (101, '2'), (101, '3'), (101, '7'), (101, '7X'), (101, 'N'), (101, 'Q'), (101, 'R'),
    (101, 'W'), (101, 'GS'),
    (102, 'A'), (102, 'C'), (102, 'E'),
    (103, '1'),
    (104, '1'), (104, '2'), (104, '3'),
    (105, 'B'), (105, 'D'), (105, 'F'), (105, 'M'), (105, 'N'), (105, 'Q'), (105, 'R'), (105, 'W'),
    (107, 'F'), (107, 'M'),
    (109, 'F'), (109, 'M'),
    (114, 'L');
