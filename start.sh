#!/usr/bin/env bash
# Starts the feed and PATH stand-ins from stubs/ on this machine, then the app in Robolectric pointed at them.
# Usage: ./start.sh [underway://nyc/...] [-Dseconds=N ...]   (no link: the launcher, the map; the rest goes on to Maven)
cd "$(dirname "$0")"
[[ "$1" == -* ]] || { link="$1"; shift; }
python3 stubs/feed_server.py 8765 stubs/feed_example.json & feed=$!
python3 stubs/path_server.py 8766 stubs/path_example.json & path=$!
trap 'kill $feed $path' EXIT
sleep 1
mvn -q -Pstart test -Dlink="$link" -Dunderway.feedUrl=http://127.0.0.1:8765/feed/v4/lzma -Dunderway.pathApiBase=http://127.0.0.1:8766 "$@"
