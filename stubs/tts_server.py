#!/usr/bin/env python3
"""Stand-in for the outside TTS endpoint that ReminderManager.fetchTtsAudio calls
(GET ...?t=<text>&v=<voice>): it synthesises the text for real with espeak-ng and answers it as
MP3 (lame). Run: python3 stubs/tts_server.py [port], then point the app at it with
-Deasyalarm.tts=http://127.0.0.1:<port>/api/tts?t=%s&v=zh-CN-XiaoxiaoNeural"""
import subprocess
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        query = parse_qs(urlparse(self.path).query)
        text = query.get("t", [""])[0]
        if not text:
            self.send_error(400, "no text")
            return
        voice = "cmn" if query.get("v", ["zh"])[0].startswith("zh") else "en"
        wav = subprocess.run(["espeak-ng", "-v", voice, "--stdout", text], capture_output=True, check=True).stdout
        mp3 = subprocess.run(["lame", "--quiet", "-", "-"], input=wav, capture_output=True, check=True).stdout
        self.send_response(200)
        self.send_header("Content-Type", "audio/mpeg")
        self.send_header("Content-Length", str(len(mp3)))
        self.end_headers()
        self.wfile.write(mp3)


ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8765), Handler).serve_forever()
