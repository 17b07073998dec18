# Stand-in for the PATH realtime API that PathApiClient asks (GET /v1/stations/<station>/realtime).
# At each request it computes the next trains of the station from a timetable file (per station:
# route, direction, headway and offset in minutes) and answers {"upcomingTrains": [...]}.
# Usage: python3 stubs/path_server.py [port=8766] [timetable=stubs/path_example.json]
import json
import re
import sys
import time
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, HTTPServer

PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 8766
TIMETABLE = sys.argv[2] if len(sys.argv) > 2 else "stubs/path_example.json"


def upcoming_trains(station, timetable, now):
    # A line runs at every epoch minute m with m % headway == offset, within the next windowMinutes.
    now_minute = int(now // 60)
    trains = []
    for line in timetable["stations"][station]:
        headway = line["headwayMinutes"]
        first = now_minute + 1 + (line["offsetMinutes"] - now_minute - 1) % headway
        for minute in range(first, now_minute + 1 + timetable.get("windowMinutes", 30), headway):
            trains.append({
                "projectedArrival": datetime.fromtimestamp(minute * 60, timezone.utc).strftime("%Y-%m-%dT%H:%M:%SZ"),
                "direction": line["direction"],
                "route": line["route"],
            })
    return sorted(trains, key=lambda t: t["projectedArrival"])


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        with open(TIMETABLE) as f:
            timetable = json.load(f)
        match = re.fullmatch(r"/v1/stations/([a-z_]+)/realtime", self.path)
        if match is None or match.group(1) not in timetable["stations"]:
            status, body = 404, {"error": "unknown station"}
        else:
            status, body = 200, {"upcomingTrains": upcoming_trains(match.group(1), timetable, time.time())}
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    HTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
