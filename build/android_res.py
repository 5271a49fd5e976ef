#!/usr/bin/env python3
"""Build step (generate-sources): unpacks the AARs that Maven copied, packages the app's and the
libraries' resources with Debian's aapt, writes the libraries' R classes, and checks that aapt
gave the app's resources the ids of the app's R.java (res/values/public.xml pins them).

usage: android_res.py <basedir> <builddir> <framework-res.apk>
"""
import os, re, shutil, subprocess, sys, zipfile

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
       for t, n, i in pinned if got.get((t, n)) != int(i, 16) or ours.get((t, n)) != int(i, 16)]
if bad:
    sys.exit("resource ids drifted from R.java (run build/pin_resources.py):\n  " + "\n  ".join(bad))
