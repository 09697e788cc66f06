# Stand-in for the config service: GET <anything>/id/<configId> answers <base>/<configId>.json.
# Usage: python3 config_service.py PORT [BASE_DIR]  (BASE_DIR defaults to config-service beside this script)
import os
import re
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer

BASE = sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(os.path.abspath(__file__)), "config-service")


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        m = re.search(r"/id/([\w.-]+)$", self.path.split("?")[0])
        path = m and os.path.join(BASE, m.group(1) + ".json")
        if not path or not os.path.isfile(path):
            self.send_error(404)
            return
        with open(path, "rb") as f:
            body = f.read()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, *args):
        pass


HTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
