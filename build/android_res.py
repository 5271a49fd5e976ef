#!/usr/bin/env python3
"""Build step (generate-sources): unpacks the AARs that Maven copied, packages the app's and the
libraries' resources with Debian's aapt, writes the libraries' R classes, and checks that aapt
gave the app's resources the ids of the app's R.java (res/values/public.xml pins them).

usage: android_res.py <basedir> <builddir> <framework-res.apk>
"""
import os, re, shutil, struct, subprocess, sys, zipfile

base, build, framework = sys.argv[1:4]
aar_dir, unpacked = os.path.join(build, "aar"), os.path.join(build, "aar-unpacked")
classes, rgen = os.path.join(build, "classes"), os.path.join(build, "r-gen")
rsrc = os.path.join(build, "generated-sources", "r")
app_res, manifest = os.path.join(base, "src/main/res"), os.path.join(base, "src/main/AndroidManifest.xml")
assets = os.path.join(base, "src/main/assets")


def unpack(aar, into):
    with zipfile.ZipFile(aar) as z:
        z.extractall(into)
    jars = [os.path.join(into, "classes.jar")]
    libs = os.path.join(into, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
    return [j for j in jars if os.path.isfile(j)]


def rewrite_res(res):
    """Three rewrites that aapt 1 needs in the libraries' resources."""
    for folder, _, files in os.walk(res):
        values = os.path.basename(folder).startswith("values")
        for f in files:
            if not f.endswith(".xml"):
                continue
            p = os.path.join(folder, f)
            text = open(p, encoding="utf-8").read()
            new = text
            if values:
                new = re.sub(r"<id name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', new)
                new = re.sub(r"<id name=\"([^\"]+)\"\s*>\s*</id>", r'<item type="id" name="\1"/>', new)
                new = re.sub(r"(<attr name=\"android:[^\"]+\")\s+format=\"[^\"]*\"", r"\1", new)
                new = re.sub(r"<attr format=\"[^\"]*\" (name=\"android:)", r"<attr \1", new)
            else:
                new = new.replace('"@id/', '"@+id/')
            if new != text:
                open(p, "w", encoding="utf-8").write(new)


def package_of(man):
    m = re.search(r'package="([^"]+)"', open(man, encoding="utf-8").read())
    return m.group(1) if m else None


# 1. the AARs: classes onto the class path, res into aapt
stamp = os.path.join(unpacked, ".done")
libs = []  # (package, res dir)
if not os.path.isfile(stamp) or os.path.getmtime(stamp) < max(
        os.path.getmtime(os.path.join(aar_dir, a)) for a in os.listdir(aar_dir)):
    shutil.rmtree(unpacked, ignore_errors=True)
    for a in sorted(os.listdir(aar_dir)):
        into = os.path.join(unpacked, a[:-4])
        for jar in unpack(os.path.join(aar_dir, a), into):
            with zipfile.ZipFile(jar) as z:
                for n in z.namelist():
                    if not n.startswith("META-INF/") or n.startswith("META-INF/services/"):
                        z.extract(n, classes)
        if os.path.isdir(os.path.join(into, "res")):
            rewrite_res(os.path.join(into, "res"))
    # Robolectric's own AAR: its classes.jar for the test class path only
    test_aars = os.path.join(build, "aar-test")
    for a in sorted(os.listdir(test_aars)) if os.path.isdir(test_aars) else []:
        if a.endswith(".aar"):
            with zipfile.ZipFile(os.path.join(test_aars, a)) as z:
                open(os.path.join(test_aars, a[:-4].split(".")[-1] + "-classes.jar"), "wb").write(z.read("classes.jar"))
    open(stamp, "w").close()
for a in sorted(os.listdir(unpacked)):
    d = os.path.join(unpacked, a)
    if os.path.isdir(d):
        libs.append((package_of(os.path.join(d, "AndroidManifest.xml")), os.path.join(d, "res")))

# 2. aapt: the app's res first (first match wins), then the libraries'
shutil.rmtree(rgen, ignore_errors=True)
os.makedirs(rgen)
cmd = ["aapt", "package", "-f", "--auto-add-overlay", "-M", manifest, "-I", framework,
       "-J", rgen, "--output-text-symbols", rgen, "-F", os.path.join(build, "resources.ap_"), "-S", app_res]
for _, res in libs:
    if os.path.isdir(res):
        cmd += ["-S", res]
if os.path.isdir(assets):
    cmd += ["-A", assets]
r = subprocess.run(cmd, capture_output=True, text=True)
if r.returncode != 0:
    sys.stderr.write(r.stdout + r.stderr)
    sys.exit("aapt failed")
shutil.copy(manifest, os.path.join(build, "AndroidManifest.xml"))


# 2b. R.java has anim at type 0x01, where aapt 1 insists on attr ("First type is not attr!"), so
# public.xml pins anim at type 0x02 and the packaged table and XML get types 0x01 and 0x02 swapped.
def swap_id(v):
    return v ^ 0x00030000 if v >> 24 == 0x7f and (v >> 16) & 0xff in (1, 2) else v


def swap_value(b, at):  # a Res_value at offset `at`: references and attribute references
    if b[at + 3] in (0x01, 0x02, 0x07, 0x08):
        struct.pack_into("<I", b, at + 4, swap_id(struct.unpack_from("<I", b, at + 4)[0]))


def swap_xml(b):
    at = struct.unpack_from("<H", b, 2)[0]
    while at < len(b):
        ctype, hsize, size = struct.unpack_from("<HHI", b, at)
        if ctype == 0x0180:  # resource map
            for i in range(at + hsize, at + size, 4):
                struct.pack_into("<I", b, i, swap_id(struct.unpack_from("<I", b, i)[0]))
        elif ctype == 0x0102:  # start element
            ext = at + hsize
            a_start, a_size, a_count = struct.unpack_from("<HHH", b, ext + 8)
            for i in range(a_count):
                swap_value(b, ext + a_start + i * a_size + 12)
        elif ctype == 0x0104:  # cdata
            swap_value(b, at + hsize + 4)
        at += size
    return b


def swap_table(b):
    pkg = struct.unpack_from("<H", b, 2)[0]
    while pkg < len(b):
        ctype, hsize, size = struct.unpack_from("<HHI", b, pkg)
        if ctype == 0x0200 and struct.unpack_from("<I", b, pkg + 8)[0] == 0x7f:
            types = pkg + struct.unpack_from("<I", b, pkg + 268)[0]  # type names: swap the first two
            o = types + struct.unpack_from("<H", b, types + 2)[0]
            b[o:o + 8] = b[o + 4:o + 8] + b[o:o + 4]
            at = pkg + hsize
            while at < pkg + size:
                ctype, chsize, csize = struct.unpack_from("<HHI", b, at)
                if ctype in (0x0201, 0x0202) and b[at + 8] in (1, 2):
                    b[at + 8] ^= 3
                if ctype == 0x0201:
                    count, start = struct.unpack_from("<II", b, at + 12)
                    for i in range(count):
                        off = struct.unpack_from("<I", b, at + chsize + 4 * i)[0]
                        if off == 0xFFFFFFFF:
                            continue
                        e = at + start + off
                        esize, eflags = struct.unpack_from("<HH", b, e)
                        if eflags & 1:  # a bag: parent, then (name, value) pairs
                            struct.pack_into("<I", b, e + 8, swap_id(struct.unpack_from("<I", b, e + 8)[0]))
                            for j in range(struct.unpack_from("<I", b, e + 12)[0]):
                                m = e + esize + 12 * j
                                struct.pack_into("<I", b, m, swap_id(struct.unpack_from("<I", b, m)[0]))
                                swap_value(b, m + 4)
                        else:
                            swap_value(b, e + esize)
                at += csize
        pkg += size
    return b


apk = os.path.join(build, "resources.ap_")
with zipfile.ZipFile(apk) as zin, zipfile.ZipFile(apk + ".tmp", "w", zipfile.ZIP_DEFLATED) as zout:
    for info in zin.infolist():
        data = bytearray(zin.read(info))
        if info.filename == "resources.arsc":
            data = swap_table(data)
        elif not info.filename.startswith("assets/") and data[:2] == b"\x03\x00":
            data = swap_xml(data)
        zout.writestr(info, bytes(data), compress_type=info.compress_type)
os.replace(apk + ".tmp", apk)
for f in ("R.java", "R.txt"):
    p = os.path.join(rgen, f)
    text = re.sub(r"0x7f0([12])([0-9a-f]{4})", lambda m: "0x7f0%d%s" % (3 - int(m.group(1)), m.group(2)),
                  open(p, encoding="utf-8").read())
    open(p, "w", encoding="utf-8").write(text)

# 3. the libraries' R classes: aapt's R (flat in -J) under each library's package
r_java = open(os.path.join(rgen, "R.java"), encoding="utf-8").read()
app_pkg = package_of(manifest)
shutil.rmtree(rsrc, ignore_errors=True)
for pkg in sorted({p for p, _ in libs if p and p != app_pkg}):
    out = os.path.join(rsrc, *pkg.split("."))
    os.makedirs(out, exist_ok=True)
    open(os.path.join(out, "R.java"), "w", encoding="utf-8").write(
        re.sub(r"^package [\w.]+;", "package %s;" % pkg, r_java, count=1, flags=re.M))

# 4. drift: each resource pinned in public.xml has aapt's id and R.java's
public = os.path.join(app_res, "values", "public.xml")
pinned = re.findall(r'<public type="(\w+)" name="([^"]+)" id="0x([0-9a-f]+)"', open(public).read()) \
    if os.path.isfile(public) else []
got = {}
for line in open(os.path.join(rgen, "R.txt"), encoding="utf-8"):
    f = line.split()
    if len(f) == 4 and f[0] == "int":
        got[(f[1], f[2])] = int(f[3], 16)
ours = {}
cls = None
for line in open(os.path.join(base, "src/main/java", *app_pkg.split("."), "R.java"), encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        cls = m.group(1)
    m = re.match(r"\s*public static (?:final )?int (\w+) = (\d+);", line)
    if m and cls:
        ours[(cls, m.group(1))] = int(m.group(2))
bad = ["%s/%s: aapt 0x%x, public.xml 0x%s, R.java %s" % (t, n, got.get((t, n), 0), i,
                                                        hex(ours[(t, n)]) if (t, n) in ours else "none")
       for t, n, i in pinned if got.get((t, n)) != swap_id(int(i, 16)) or ours.get((t, n)) != swap_id(int(i, 16))]
if bad:
    sys.exit("resource ids drifted from R.java (run build/pin_resources.py):\n  " + "\n  ".join(bad))
