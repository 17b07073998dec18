# Stand-in for the feed server that UnderwayFeedDownloader downloads from (GET /feed/v4/lzma).
# At each request it builds the SQLite feed the app reads (Arrivals, Trains, ClosedGtfsStopIds,
# ServiceAlerts, ServiceAlertInformedEntities) from an input file whose times are seconds relative
# to now, compresses it with xz and serves it.
# Usage: python3 stubs/feed_server.py [port=8765] [input=stubs/feed_example.json]
import json
import lzma
import os
import sqlite3
import sys
import tempfile
import time
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, HTTPServer

PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
INPUT = sys.argv[2] if len(sys.argv) > 2 else "stubs/feed_example.json"

SCHEMA = """
CREATE TABLE Arrivals (id TEXT, route TEXT, gtfsStopId TEXT, gtfsTripId TEXT, timestamp TEXT,
    direction TEXT, scheduledTrack TEXT, actualTrack TEXT, mtaMapLocationId INTEGER);
CREATE TABLE Trains (nyctTrainId TEXT, gtfsTripId TEXT PRIMARY KEY, route TEXT, direction TEXT,
    gtfsDirection TEXT, timestamp TEXT, startTimestamp TEXT, status INTEGER, stopSequence INTEGER,
    mtaMapLocationId INTEGER, gtfsStopId TEXT, isDelayed INTEGER, isAssigned INTEGER);
CREATE TABLE ClosedGtfsStopIds (gtfsStopId TEXT PRIMARY KEY);
CREATE TABLE ServiceAlerts (id TEXT PRIMARY KEY, reasonTitle TEXT, reasonPriority INTEGER, title TEXT,
    body TEXT, dateMessage TEXT, created TEXT, updated TEXT);
CREATE TABLE ServiceAlertInformedEntities (serviceAlertId TEXT, route TEXT);
"""


def feed_date(now, offset):
    # FeedDateFormatter: "yyyy-MM-dd HH:mm:ss.SSS" in UTC
    return datetime.fromtimestamp(now + offset, timezone.utc).strftime("%Y-%m-%d %H:%M:%S.%f")[:-3]


def build(feed, now, db):
    db.executescript(SCHEMA)
    for trip in feed["trips"]:
        # Stops already passed are left out; a trip with no stop ahead is left out entirely.
        ahead = [(seq, stop) for seq, stop in enumerate(trip["stops"]) if stop["time"] > 0]
        if not ahead:
            continue
        trip_id, route, direction = trip["gtfsTripId"], trip["route"], trip["direction"]
        for seq, stop in ahead:
            db.execute("INSERT INTO Arrivals VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", (
                trip_id + "_" + stop["gtfsStopId"], route, stop["gtfsStopId"], trip_id,
                feed_date(now, stop["time"]), direction, trip["track"], stop.get("actualTrack"),
                feed["mtaMapLocationIds"][stop["gtfsStopId"]]))
        seq, nxt = ahead[0]
        status = 1 if nxt["time"] <= 30 else 2  # stoppedAt within 30 s, else inTransitTo
        db.execute("INSERT INTO Trains VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", (
            trip["nyctTrainId"], trip_id, route, direction, trip_id.split(".")[-1][0],
            feed_date(now, 0), feed_date(now, trip["stops"][0]["time"]), status, seq,
            feed["mtaMapLocationIds"][nxt["gtfsStopId"]], nxt["gtfsStopId"],
            int(trip.get("delayed", False)), int(trip.get("assigned", True))))
    db.executemany("INSERT INTO ClosedGtfsStopIds VALUES (?)", [(s,) for s in feed["closedGtfsStopIds"]])
    for alert in feed["serviceAlerts"]:
        # Only alerts with an active period covering now; a missing bound is open, as in ActivePeriod.
        if not any(p.get("start", 0) <= 0 <= p.get("end", 0) for p in alert["activePeriods"]):
            continue
        db.execute("INSERT INTO ServiceAlerts VALUES (?, ?, ?, ?, ?, ?, ?, ?)", (
            alert["id"], alert["reasonTitle"], alert["reasonPriority"], alert.get("title"), alert.get("body"),
            alert.get("dateMessage"), feed_date(now, alert["created"]), feed_date(now, alert["updated"])))
        db.executemany("INSERT INTO ServiceAlertInformedEntities VALUES (?, ?)", [(alert["id"], r) for r in alert["routes"]])
    db.commit()


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        if self.path != "/feed/v4/lzma":
            self.send_error(404)
            return
        with open(INPUT) as f:
            feed = json.load(f)
        with tempfile.TemporaryDirectory() as tmp:
            path = os.path.join(tmp, "feed.sqlite")
            db = sqlite3.connect(path)
            build(feed, time.time(), db)
            db.close()
            with open(path, "rb") as f:
                data = lzma.compress(f.read(), format=lzma.FORMAT_XZ, check=lzma.CHECK_CRC64)
        self.send_response(200)
        self.send_header("Content-Type", "application/x-xz")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    HTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
