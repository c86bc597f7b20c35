#!/usr/bin/env python3
"""Stand-in for the NextBus public XML feed (http://webservices.nextbus.com/service/publicXMLFeed)
for the one agency in the app's asset db, for development and tests without the network.

Rule: on every route with a headway H > 0 (minutes, from service.json; 0 = no service) a bus
leaves the first stop of each direction that has useForUI=1 every H minutes all day, counted from
midnight UTC (departure k of a day leaves at 00:00 UTC + k*H). It takes 2 minutes from one stop
of the direction to the next and leaves service on reaching the direction's last stop.
Directions with useForUI=0 run no buses. All answers are computed from this rule and the clock.

Usage: python3 server.py PORT [--db PATH] [--service PATH]
    PORT 0 picks a free port; the chosen one is printed as a single line "port N".
    --db defaults to ../../src/main/assets/2026080100_lkt.db relative to this script,
    --service to service.json beside it (agency tag/title, copyright, headways, messages).
Serves GET /service/publicXMLFeed?command=...&a=... on 127.0.0.1; commands: predictions,
predictionsForMultiStops, vehicleLocations, routeList, routeConfig, schedule, messages.
"""
import argparse
import json
import math
import os
import sqlite3
import time
import xml.etree.ElementTree as ET
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
LEG_SECS = 120
DAY_SECS = 86400


class FeedError(Exception):
    pass


class Feed:
    def __init__(self, db_path, service_path):
        with open(service_path) as f:
            svc = json.load(f)
        self.agency_tag = svc["agency"]["tag"]
        self.agency_title = svc["agency"]["title"]
        self.copyright = svc.get("copyright", "")
        self.headways = {str(k): int(v) for k, v in svc.get("headways", {}).items()}
        self.messages = svc.get("messages", {})
        db = sqlite3.connect("file:%s?mode=ro" % os.path.abspath(db_path), uri=True)
        db.row_factory = sqlite3.Row
        q = lambda sql, *a: [dict(r) for r in db.execute(sql, a)]
        self.routes = q("SELECT * FROM routes ORDER BY _id")
        self.route_by_tag = {r["tag"]: r for r in self.routes}
        self.stops = {s["tag"]: s for s in q("SELECT * FROM stops ORDER BY _id")}
        self.stop_by_id = {s["stopId"]: s["tag"] for s in self.stops.values() if s["stopId"]}
        for i, r in enumerate(self.routes):
            r["index"] = i + 1
            r["stops"] = [x["stop__tag"] for x in q(
                "SELECT stop__tag FROM routes_stops WHERE route__tag=? ORDER BY _id", r["tag"])]
            r["directions"] = q("SELECT * FROM directions WHERE route__tag=? ORDER BY _id", r["tag"])
            for j, d in enumerate(r["directions"]):
                d["index"] = j + 1
                d["stops"] = [x["stop__tag"] for x in q(
                    "SELECT stop__tag FROM directions_stops WHERE direction__tag=? ORDER BY stopOrder",
                    d["tag"])]
            r["paths"] = [[(p["lat"], p["lon"]) for p in q(
                "SELECT lat, lon FROM points WHERE path__id=? ORDER BY _id", path["_id"])]
                for path in q("SELECT _id FROM paths WHERE route__tag=? ORDER BY _id", r["tag"])]
        db.close()

    # ---- the rule ----
    def headway_secs(self, route):
        return max(0, self.headways.get(route["tag"], 0)) * 60

    def departures(self, route, t_from, t_to):
        """(epoch secs, departure number k of its day) for departures in [t_from, t_to]"""
        h = self.headway_secs(route)
        if h == 0:
            return
        day = int(t_from // DAY_SECS) * DAY_SECS
        while day <= t_to:
            k = max(0, int(math.ceil((t_from - day) / h)))
            while k * h < DAY_SECS and day + k * h <= t_to:
                yield day + k * h, k
                k += 1
            day += DAY_SECS

    def running(self, route):
        return [d for d in route["directions"] if d["useForUI"]] if self.headway_secs(route) else []

    @staticmethod
    def vehicle_id(route, direction, k):
        return str(route["index"] * 1000 + direction["index"] * 100 + k % 100)

    @staticmethod
    def trip_attrs(route, direction, dep, k):
        return {"vehicle": Feed.vehicle_id(route, direction, k),
                "block": "%s-%d-%d" % (route["tag"], direction["index"], k),
                "tripTag": "%s-%s-%d" % (direction["tag"], time.strftime("%Y%m%d", time.gmtime(dep)), k)}

    # ---- lookups ----
    def route(self, tag):
        if tag not in self.route_by_tag:
            raise FeedError('Route r=%s is not valid for agency a=%s.' % (tag, self.agency_tag))
        return self.route_by_tag[tag]

    def stop_of_route(self, route, stop_tag):
        if stop_tag not in self.stops:
            raise FeedError('Stop s=%s is not valid for agency a=%s.' % (stop_tag, self.agency_tag))
        if stop_tag not in route["stops"]:
            raise FeedError('Stop s=%s is not on route r=%s.' % (stop_tag, route["tag"]))
        return self.stops[stop_tag]

    def route_messages(self, route_tag):
        return self.messages.get("all", []) + self.messages.get(route_tag, [])

    # ---- commands ----
    def predictions_for(self, body, route, stop, now, short):
        st = stop["tag"]
        el = ET.SubElement(body, "predictions", {
            "agencyTitle": self.agency_title,
            "routeTitle": (short and route["shortTitle"]) or route["title"],
            "routeTag": route["tag"],
            "stopTitle": (short and stop["shortTitle"]) or stop["title"],
            "stopTag": st})
        dirs = [d for d in self.running(route) if st in d["stops"]]
        if not dirs:
            served = [d for d in route["directions"] if st in d["stops"]] or route["directions"]
            el.set("dirTitleBecauseNoPredictions", served[0]["title"] if served else route["title"])
        for d in dirs:
            i = d["stops"].index(st)
            dir_el = ET.SubElement(el, "direction", {"title": d["title"]})
            for n, (dep, k) in enumerate(self.departures(route, now - i * LEG_SECS, now + 2 * DAY_SECS)):
                if n == 3:
                    break
                secs = int(dep + i * LEG_SECS - now)
                attrs = {"epochTime": str(int((dep + i * LEG_SECS) * 1000)), "seconds": str(secs),
                         "minutes": str(secs // 60), "isDeparture": "true" if i == 0 else "false",
                         "affectedByLayover": "false", "dirTag": d["tag"]}
                attrs.update(self.trip_attrs(route, d, dep, k))
                attrs["branch"] = d["branch"] or ""
                ET.SubElement(dir_el, "prediction", attrs)
        for m in self.route_messages(route["tag"]):
            ET.SubElement(el, "message", {"text": m["text"], "priority": m.get("priority", "Normal")})

    def cmd_predictions(self, body, p, now):
        short = p.get("useShortTitles", [""])[0] == "true"
        if "stopId" in p:
            stop_id = p["stopId"][0]
            if stop_id not in self.stop_by_id:
                raise FeedError('stopId=%s is not valid for agency a=%s.' % (stop_id, self.agency_tag))
            stop = self.stops[self.stop_by_id[stop_id]]
            if "r" in p:
                routes = [self.route(p["r"][0])]
                self.stop_of_route(routes[0], stop["tag"])
            else:
                routes = [r for r in self.routes if stop["tag"] in r["stops"]]
            pairs = [(r, stop) for r in routes]
        else:
            if "r" not in p or "s" not in p:
                raise FeedError("predictions needs r and s, or stopId.")
            route = self.route(p["r"][0])
            pairs = [(route, self.stop_of_route(route, p["s"][0]))]
        for route, stop in pairs:
            self.predictions_for(body, route, stop, now, short)

    def cmd_predictionsForMultiStops(self, body, p, now):
        short = p.get("useShortTitles", [""])[0] == "true"
        if "stops" not in p:
            raise FeedError("predictionsForMultiStops needs stops=routeTag|stopTag.")
        pairs = []
        for s in p["stops"]:
            parts = s.split("|")
            if len(parts) < 2:
                raise FeedError("stops=%s is not of the form routeTag|stopTag." % s)
            route = self.route(parts[0])
            pairs.append((route, self.stop_of_route(route, parts[-1])))
        for route, stop in pairs:
            self.predictions_for(body, route, stop, now, short)

    def cmd_vehicleLocations(self, body, p, now):
        routes = [self.route(p["r"][0])] if "r" in p else self.routes
        try:
            since = int(p.get("t", ["0"])[0])
        except ValueError:
            since = 0
        now_ms = int(now * 1000)
        for route in routes:
            for d in self.running(route):
                legs = len(d["stops"]) - 1
                if legs < 1 or now_ms <= since:
                    continue
                for dep, k in self.departures(route, now - legs * LEG_SECS + 0.001, now):
                    leg, frac = divmod(now - dep, LEG_SECS)
                    a, b = self.stops[d["stops"][int(leg)]], self.stops[d["stops"][int(leg) + 1]]
                    f = frac / LEG_SECS
                    ET.SubElement(body, "vehicle", {
                        "id": self.vehicle_id(route, d, k), "routeTag": route["tag"], "dirTag": d["tag"],
                        "lat": "%.6f" % (a["lat"] + (b["lat"] - a["lat"]) * f),
                        "lon": "%.6f" % (a["lon"] + (b["lon"] - a["lon"]) * f),
                        "secsSinceReport": "0", "predictable": "true",
                        "heading": str(bearing(a, b)),
                        "speedKmHr": str(int(round(distance_km(a, b) * 3600 / LEG_SECS)))})
        ET.SubElement(body, "lastTime", {"time": str(now_ms)})

    def cmd_routeList(self, body, p, now):
        for r in self.routes:
            ET.SubElement(body, "route", {"tag": r["tag"], "title": r["title"], "shortTitle": r["shortTitle"] or ""})

    def cmd_routeConfig(self, body, p, now):
        for r in ([self.route(p["r"][0])] if "r" in p else self.routes):
            el = ET.SubElement(body, "route", {k: str(r[k]) for k in (
                "tag", "title", "color", "oppositeColor", "latMin", "latMax", "lonMin", "lonMax")})
            for st in r["stops"]:
                s = self.stops[st]
                attrs = {"tag": st, "title": s["title"], "lat": str(s["lat"]), "lon": str(s["lon"])}
                if s["stopId"]:
                    attrs["stopId"] = s["stopId"]
                ET.SubElement(el, "stop", attrs)
            for d in r["directions"]:
                d_el = ET.SubElement(el, "direction", {"tag": d["tag"], "title": d["title"], "name": d["name"] or "",
                                                       "useForUI": "true" if d["useForUI"] else "false"})
                for st in d["stops"]:
                    ET.SubElement(d_el, "stop", {"tag": st})
            for path in r["paths"]:
                path_el = ET.SubElement(el, "path")
                for lat, lon in path:
                    ET.SubElement(path_el, "point", {"lat": str(lat), "lon": str(lon)})

    def cmd_schedule(self, body, p, now):
        if "r" not in p:
            raise FeedError("schedule needs r.")
        route = self.route(p["r"][0])
        day = int(now // DAY_SECS) * DAY_SECS
        for d in [d for d in route["directions"] if d["useForUI"]]:
            el = ET.SubElement(body, "route", {"tag": route["tag"], "title": route["title"],
                                               "scheduleClass": self.agency_tag, "serviceClass": "daily",
                                               "direction": d["name"] or d["title"]})
            header = ET.SubElement(el, "header")
            for st in d["stops"]:
                ET.SubElement(header, "stop", {"tag": st}).text = self.stops[st]["title"]
            for dep, k in self.departures(route, day, day + DAY_SECS - 1):
                tr = ET.SubElement(el, "tr", {"blockID": self.trip_attrs(route, d, dep, k)["block"]})
                for i, st in enumerate(d["stops"]):
                    t = dep + i * LEG_SECS
                    s = t - day
                    ET.SubElement(tr, "stop", {"tag": st, "epochTime": str(t * 1000)}).text = \
                        "%02d:%02d:%02d" % (s // 3600, s // 60 % 60, s % 60)

    def cmd_messages(self, body, p, now):
        routes = [self.route(t)["tag"] for t in p["r"]] if "r" in p else [r["tag"] for r in self.routes]
        for tag in ["all"] + routes:
            el = ET.SubElement(body, "route", {"tag": tag})
            for m in self.messages.get(tag, []):
                m_el = ET.SubElement(el, "message", {"id": str(m["id"]), "priority": m.get("priority", "Normal"),
                                                     "sendToBuses": "false"})
                ET.SubElement(m_el, "text").text = m["text"]

    def answer(self, query):
        p = parse_qs(query, keep_blank_values=True)
        body = ET.Element("body", {"copyright": self.copyright})
        try:
            command = p.get("command", [""])[0]
            handler = getattr(self, "cmd_" + command, None) if command else None
            if handler is None:
                raise FeedError('Command "%s" is not valid.' % command)
            if p.get("a", [""])[0] != self.agency_tag:
                raise FeedError('Agency parameter "a=%s" is not valid.' % p.get("a", [""])[0])
            handler(body, p, time.time())
        except FeedError as e:
            body = ET.Element("body", {"copyright": self.copyright})
            ET.SubElement(body, "Error", {"shouldRetry": "false"}).text = str(e)
        return '<?xml version="1.0" encoding="utf-8" ?>\n' + ET.tostring(body, encoding="unicode")


def bearing(a, b):
    la1, la2 = math.radians(a["lat"]), math.radians(b["lat"])
    dl = math.radians(b["lon"] - a["lon"])
    y = math.sin(dl) * math.cos(la2)
    x = math.cos(la1) * math.sin(la2) - math.sin(la1) * math.cos(la2) * math.cos(dl)
    return int(round(math.degrees(math.atan2(y, x)))) % 360


def distance_km(a, b):
    la1, la2 = math.radians(a["lat"]), math.radians(b["lat"])
    h = math.sin((la2 - la1) / 2) ** 2 + \
        math.cos(la1) * math.cos(la2) * math.sin(math.radians(b["lon"] - a["lon"]) / 2) ** 2
    return 2 * 6371.0 * math.asin(math.sqrt(h))


def main():
    ap = argparse.ArgumentParser(description="Stand-in NextBus publicXMLFeed server")
    ap.add_argument("port", type=int)
    ap.add_argument("--db", default=os.path.join(HERE, "..", "..", "src", "main", "assets", "2026080100_lkt.db"))
    ap.add_argument("--service", default=os.path.join(HERE, "service.json"))
    args = ap.parse_args()
    feed = Feed(args.db, args.service)

    class Handler(BaseHTTPRequestHandler):
        def do_GET(self):
            url = urlparse(self.path)
            if url.path != "/service/publicXMLFeed":
                self.send_error(404)
                return
            data = feed.answer(url.query).encode("utf-8")
            self.send_response(200)
            self.send_header("Content-Type", "text/xml; charset=utf-8")
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            self.wfile.write(data)

        def log_message(self, fmt, *args):
            pass

    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("port %d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    server.server_close()


if __name__ == "__main__":
    main()
