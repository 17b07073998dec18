#!/usr/bin/env python3
"""Builds the app's assets into OUTDIR: python3 make_assets.py OUTDIR

OUTDIR/MasterDatafile.sqlite from MasterDatafile.sql, and the placeholder tile.webp copied to every
map tile path OUTDIR/tiles/<zoom>/<row>/<col>.webp that MtaMapActivity's 7-level 13312 x 15872 map
with 256-pixel tiles can ask for (level z is drawn at scale 1/2^(6-z)).
"""
import math
import os
import shutil
import sqlite3
import sys

here = os.path.dirname(os.path.abspath(__file__))
out = sys.argv[1]
os.makedirs(out, exist_ok=True)

db_path = os.path.join(out, "MasterDatafile.sqlite")
if os.path.exists(db_path):
    os.remove(db_path)
db = sqlite3.connect(db_path)
with open(os.path.join(here, "MasterDatafile.sql"), encoding="utf-8") as f:
    db.executescript(f.read())
db.commit()
db.close()

tile = os.path.join(here, "tile.webp")
for zoom in range(7):
    scale = 1 / 2 ** (6 - zoom)
    for row in range(math.ceil(15872 * scale / 256)):
        row_dir = os.path.join(out, "tiles", str(zoom), str(row))
        os.makedirs(row_dir, exist_ok=True)
        for col in range(math.ceil(13312 * scale / 256)):
            path = os.path.join(row_dir, f"{col}.webp")
            if not os.path.exists(path):
                shutil.copyfile(tile, path)
