#!/usr/bin/env python3
"""Rewrites src/main/res/values/ids.xml (every id that a layout or menu declares) and
src/main/res/values/public.xml (each resource that src/main/res defines, pinned to its value in
the app's R.java). Run it after adding or removing resources; the build checks the result.
Prints the resources that R.java lacks: each needs a line in R.java before it can be pinned."""
import os, re, sys

base = sys.argv[1] if len(sys.argv) > 1 else os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
res = os.path.join(base, "src/main/res")
r_java = os.path.join(base, "src/main/java/com/garvolix/branotro/R.java")

ours, cls = {}, None
for line in open(r_java, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        cls = m.group(1)
    m = re.match(r"\s*public static (?:final )?int (\w+) = (\d+);", line)
    if m and cls and cls != "styleable":
        ours[(cls, m.group(1))] = int(m.group(2))

VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "bool": "bool", "integer": "integer",
              "style": "style", "array": "array", "string-array": "array", "integer-array": "array",
              "attr": "attr", "plurals": "plurals", "drawable": "drawable"}
defined, ids = set(), set()
for folder in sorted(os.listdir(res)):
    path = os.path.join(res, folder)
    rtype = folder.split("-")[0]
    for f in sorted(os.listdir(path)):
        if f.startswith(".") or (rtype == "values" and f in ("public.xml", "ids.xml")):
            continue
        text = open(os.path.join(path, f), encoding="utf-8", errors="replace").read() if f.endswith(".xml") else ""
        if rtype == "values":
            for tag, name in re.findall(r"<([\w-]+)\s+name=\"([^\"]+)\"", text):
                if tag in VALUE_TAGS:
                    defined.add((VALUE_TAGS[tag], name))
            for name in re.findall(r"<item\s+type=\"id\"\s+name=\"([^\"]+)\"", text):
                ids.add(name)
            for tag, name in re.findall(r"<item\s+name=\"([^\"]+)\"\s+type=\"(\w+)\"", text):
                defined.add((name, tag))
        else:
            defined.add((rtype, f.split(".")[0]))
            ids.update(re.findall(r"\"@\+id/(\w+)\"", text))

with open(os.path.join(res, "values", "ids.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- written by build/pin_resources.py -->\n<resources>\n')
    for name in sorted(ids):
        out.write('    <item type="id" name="%s"/>\n' % name)
    out.write("</resources>\n")
defined.update(("id", n) for n in ids)

missing = sorted(d for d in defined if d not in ours)
with open(os.path.join(res, "values", "public.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- written by build/pin_resources.py: the ids of R.java -->\n<resources>\n')
    for t, n in sorted(d for d in defined if d in ours):
        v = ours[(t, n)]  # anim: type 0x02 here, swapped back to R.java's 0x01 after aapt (android_res.py)
        out.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (t, n, v ^ 0x30000 if (v >> 16) & 0xff in (1, 2) else v))
    out.write("</resources>\n")
for t, n in missing:
    print("not in R.java: R.%s.%s" % (t, n))
