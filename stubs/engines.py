#!/usr/bin/env python3
"""Stand-in for the seven web search engines that the engine classes ask; there is no internet here.

An HTTP proxy on localhost (usage: engines.py PORT): each request names the engine's site in its
absolute URI. It searches the small corpus beside it (corpus.tsv: url, title, body) and answers a
results page in the engine's charset, which it takes from conf/webEngine.xml by host.
"""
import ast
import difflib
import operator
import re
import sys
import xml.etree.ElementTree as ET
from collections import Counter
from html import escape
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qs, urlsplit

HERE = Path(__file__).resolve().parent
CORPUS = [line.rstrip("\n").split("\t") for line in open(HERE / "corpus.tsv", encoding="utf-8")]
VOCABULARY = {w for row in CORPUS for w in re.findall(r"\w+", (row[1] + " " + row[2]).lower())}
CHARSETS = {}
for engine in ET.parse(HERE.parent / "conf" / "webEngine.xml").getroot():
    props = {p.get("name"): p.text for p in engine if p.get("value") is None}
    if "charset" in props:
        CHARSETS[props["server"]] = CHARSETS[props["host"]] = props["charset"]
OPERATORS = {ast.Add: operator.add, ast.Sub: operator.sub, ast.Mult: operator.mul,
             ast.Div: operator.truediv, ast.Pow: operator.pow, ast.USub: operator.neg}


def calculate(query):
    """The value of an arithmetic query such as 1+2*3 or 2^10, else None."""
    def value(node):
        if isinstance(node, ast.Constant):
            return node.value
        if isinstance(node, ast.BinOp):
            return OPERATORS[type(node.op)](value(node.left), value(node.right))
        return OPERATORS[type(node.op)](value(node.operand))
    if not re.fullmatch(r"[-+*/^().\d\s]*\d[-+*/^().\d\s]*", query) or not re.search(r"\d\s*[-+*/^]", query):
        return None
    try:
        result = value(ast.parse(query.replace("^", "**"), mode="eval").body)
    except Exception:
        return None
    return int(result) if result == int(result) else result


def search(query):
    """The corpus rows that match the query, and the terms to highlight in them."""
    ops = dict(re.findall(r"(site|filetype|intitle|inurl|related|link):(\S+)", query))
    rest = re.sub(r"(site|filetype|intitle|inurl|related|link):\S+", " ", query)
    unwanted = [w for group in re.findall(r"-\(([^)]*)\)", rest) for w in group.split("|") if w]
    rest = re.sub(r"-\([^)]*\)", " ", rest)
    anyof = [w for group in re.findall(r"\(([^)]*)\)", rest) for w in group.split("|") if w]
    rest = re.sub(r"\([^)]*\)", " ", rest)
    wanted = re.findall(r'"([^"]+)"', rest) + re.sub(r'"[^"]*"', " ", rest).split()

    def matches(url, title, body):
        text = (title + " " + body).lower()
        return (all(w.lower() in text for w in wanted)
                and (not anyof or any(w.lower() in text for w in anyof))
                and not any(w.lower() in text for w in unwanted)
                and urlsplit(url).netloc.endswith(ops.get("site", ""))
                and url.lower().endswith("." + ops["filetype"].lower() if "filetype" in ops else "")
                and ops.get("intitle", "").lower() in title.lower()
                and ops.get("inurl", "").lower() in url.lower())
    return [row for row in CORPUS if matches(*row)], wanted + anyof


def results_page(host, query, start, size):
    found, terms = search(query)
    light = re.compile("|".join(re.escape(escape(t)) for t in sorted(terms, key=len, reverse=True)) or "(?!)", re.I)
    mark = lambda text: light.sub(r"<em>\g<0></em>", escape(text))
    html = [f"<html><head><title>{escape(query)} - {host}</title></head><body>",
            f'<p class="total">找到相关结果约{len(found):,}个</p>']
    value = calculate(query)
    if value is not None:
        html.append(f'<p class="calc">{escape(query)} = {value}</p>')
    else:
        for word in re.findall(r"\w+", query.lower()):
            for close in difflib.get_close_matches(word, VOCABULARY, 1) if word not in VOCABULARY else []:
                html.append(f'<p class="hint">您要找的是不是：<a class="hint">{close}</a></p>')
    for url, title, body in found[start:start + size]:
        html.append(f'<div class="r"><a href="{escape(url)}">{mark(title)}</a><p>{mark(body)}</p>'
                    f'<span>{len(body.encode()) // 1024 + 1}k</span></div>')
    words = Counter(w for row in found for w in re.findall(r"\w+", row[1].lower()) if w not in query.lower())
    html.append('<p class="rs">相关搜索：' + "".join(f'<a class="rs">{w}</a>' for w, _ in words.most_common(4)) + "</p>")
    if start + size >= len(found):
        html.append('<p class="end">已显示全部结果</p>')
    return "\n".join(html + ["</body></html>"])


class Engine(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        host = url.hostname or self.headers.get("Host", "localhost")
        charset = CHARSETS.get(host, "UTF-8")
        params = {k: v[0] for k, v in parse_qs(url.query, encoding=charset).items()}
        first = lambda *names: next((params[n] for n in names if n in params), None)
        if url.path in ("", "/"):
            page = f"<html><head><title>{host} 搜索</title></head><body>{host}</body></html>"
        else:
            size = int(first("rn", "num") or 10)
            if first("pn", "start"):
                start = int(first("pn", "start"))
            elif first("first", "b"):
                start = int(first("first", "b")) - 1
            else:
                start = (int(first("page") or 1) - 1) * size
            page = results_page(host, first("wd", "q", "query", "p", "w") or "", start, size)
        body = page.encode(charset, "xmlcharrefreplace")
        self.send_response(200)
        self.send_header("Content-Type", f"text/html; charset={charset}")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Engine).serve_forever()
