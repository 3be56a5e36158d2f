#!/usr/bin/env python3
"""Stands in for the weather service that the app reads, which can't be had here.

python3 stubs/weather_service.py [port] [data file] serves on 127.0.0.1 (8080, stubs/data.json)
the crop list, the add crop call, the live observation of the station nearest a point and the
crop pictures, each computed from the data file.
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
with open(sys.argv[2] if len(sys.argv) > 2 else os.path.join(HERE, "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)
CROPS = {crop["id"]: crop for crop in DATA["crops"]}
USERS = DATA["users"]


def crop_type(q):
    user = q.get("userId", "")
    if not user:
        return {"e": 1, "o": DATA["crops"]}
    return {"e": 1, "o": [CROPS[i] for i in USERS[user]]} if user in USERS else {"e": 0}


def add_crop(q):
    user, crop = q.get("userId", ""), q.get("id", "")
    if user not in USERS or not crop.isdigit() or int(crop) not in CROPS:
        return {"e": 0}
    if int(crop) not in USERS[user]:
        USERS[user].append(int(crop))
    return {"e": 1}


def live(q):
    lon, lat = float(q["lon"]), float(q["lat"])
    stations = [s for s in DATA["stations"] if s["records"]]
    if not stations:
        return {}
    s = min(stations, key=lambda s: (s["lon"] - lon) ** 2 + (s["lat"] - lat) ** 2)
    return {s["id"]: [dict(r, station_name=s["name"]) for r in s["records"]]}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        path = url.path.lstrip("/")
        reply = {"cropType": crop_type, "addCrop": add_crop, "live": live}.get(path)
        try:
            if reply:
                body = json.dumps(reply({k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()})).encode()
            elif path in (c["imagePath"] for c in DATA["crops"]):
                with open(os.path.join(HERE, path), "rb") as f:
                    body = f.read()
            else:
                return self.send_error(404)
        except (KeyError, ValueError):
            return self.send_error(400)
        self.send_response(200)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


HTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8080), Handler).serve_forever()
