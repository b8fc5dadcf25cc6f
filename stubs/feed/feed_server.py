#!/usr/bin/env python3
"""Stand-in for the games feed server, on this machine.

Answers GET /games?liga=<league>&fav=<team>&fecha=<yyyy-MM-dd or empty> with the JSON that the
games lists read, computed from a data file (games.json beside this file, read anew on every
request) and the query: the league's games of the asked day (fecha; when it is empty or absent,
the server's current day: today, or the day named by --day), their count as total, live from
their states, and the favourite team's games first.

    python3 stubs/feed/feed_server.py [--port 8765] [--day 2024-05-14] [--data FILE]
"""
import argparse
import datetime
import json
import os
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))


def live_status(games):
    """1: a game is live in its late innings; 0: a game is live; -1: none is live."""
    live = [g for g in games if g.get("abstractGameState") == "Live"]
    if any(g.get("inning", 0) >= 7 for g in live):
        return 1
    return 0 if live else -1


def answer(data, liga, fav, day):
    league = data.get(liga, {})
    games = [dict(g) for g in league.get("games", []) if g.get("day") == day.isoformat()]
    # The favourite team's games come first; the rest keep the file's order.
    games.sort(key=lambda g: fav not in (g.get("awayName"), g.get("homeName")))
    for g in games:
        g.pop("day")
    body = {key: value for key, value in league.items() if key != "games"}
    body.update(date=day.strftime("%d/%m/%y"), live=live_status(games), total=len(games), games=games)
    return body


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        if url.path != "/games":
            self.send_error(404)
            return
        query = parse_qs(url.query)
        fecha = query.get("fecha", [""])[0]
        try:
            day = datetime.date.fromisoformat(fecha) if fecha else self.server.today()
        except ValueError:
            self.send_error(400, "fecha must be yyyy-MM-dd")
            return
        with open(self.server.data_file, encoding="utf-8") as f:
            data = json.load(f)
        body = json.dumps(answer(data, query.get("liga", [""])[0], query.get("fav", [""])[0], day))
        payload = body.encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8765)
    parser.add_argument("--day", type=datetime.date.fromisoformat, help="the current day, yyyy-MM-dd")
    parser.add_argument("--data", default=os.path.join(HERE, "games.json"))
    args = parser.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.data_file = args.data
    server.today = (lambda: args.day) if args.day else datetime.date.today
    print(f"feed stand-in on http://127.0.0.1:{args.port}/games", flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
