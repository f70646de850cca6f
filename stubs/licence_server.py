#!/usr/bin/env python3
"""Licence-server stand-in (not the real monthly-subscription server) for Love_MIDlet's TYPE=TCC
check. It answers in the format Love_MIDlet parses, and it always refuses:

  GET /check?gameid=ID  ->  return=0;auth=http://HOST:PORT/auth?gameid=ID;wap=http://HOST:PORT/;msg=...;
  GET /auth?gameid=ID   ->  retcode=0;msg=...;   (0: the user has not subscribed)

Each request is printed on its own line. Usage: python3 stubs/licence_server.py [PORT [AUTH]]
(default 8765), bound to 127.0.0.1; AUTH, if given, is the base URL the gameid answer points the
authorization request at instead of this server.
"""
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse


class Refusing(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        gameid = parse_qs(url.query).get("gameid", [""])[0]
        base = "http://%s:%d" % self.server.server_address
        if url.path == "/check":
            auth = sys.argv[2] if len(sys.argv) > 2 else base
            body = "return=0;auth=%s/auth?gameid=%s;wap=%s/;msg=check;" % (auth, gameid, base)
        elif url.path == "/auth":
            body = "retcode=0;msg=no monthly subscription for %s;" % gameid
        else:
            self.send_error(404)
            return
        data = body.encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "text/plain; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)
        print("GET " + self.path, flush=True)

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8765), Refusing)
    print("licence server stand-in on 127.0.0.1:%d" % server.server_address[1], flush=True)
    server.serve_forever()
