#!/usr/bin/env python3
"""Unpacks the Android libraries that Maven copied: every AAR's classes (classes.jar, libs/*.jar)
and every plain jar go into one classes folder; each AAR's res/, R.txt and manifest go into
aars/<name>/ for aapt.  Usage: unpack_libs.py <libs dir> <aars dir> <classes dir>"""
import os, re, shutil, sys, zipfile, io

libs, aars, classes = sys.argv[1:4]
shutil.rmtree(aars, ignore_errors=True)
os.makedirs(aars)
os.makedirs(classes, exist_ok=True)


def unjar(data):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for entry in jar.infolist():
            name = entry.filename
            # META-INF is left out but for service files and the .kotlin_module files that let kotlinc
            # find the libraries' top-level functions (Compose's Column, remember, dp...).
            if entry.is_dir() or name.startswith("META-INF/") and not (
                    name.startswith("META-INF/services/") or name.endswith(".kotlin_module")):
                continue
            target = os.path.join(classes, name)
            os.makedirs(os.path.dirname(target), exist_ok=True)
            with open(target, "wb") as out:
                out.write(jar.read(entry))


for file in sorted(os.listdir(libs)):
    path = os.path.join(libs, file)
    if file.endswith(".jar"):
        unjar(open(path, "rb").read())
    elif file.endswith(".aar"):
        dest = os.path.join(aars, file[:-4])
        with zipfile.ZipFile(path) as aar:
            for entry in aar.infolist():
                name = entry.filename
                if entry.is_dir():
                    continue
                if name == "classes.jar" or name.startswith("libs/") and name.endswith(".jar"):
                    unjar(aar.read(entry))
                elif name.startswith("res/") or name in ("R.txt", "AndroidManifest.xml"):
                    target = os.path.join(dest, name)
                    os.makedirs(os.path.dirname(target), exist_ok=True)
                    with open(target, "wb") as out:
                        out.write(aar.read(entry))
        manifest = os.path.join(dest, "AndroidManifest.xml")
        if os.path.exists(manifest):
            package = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read())
            if package:
                open(os.path.join(dest, "package.txt"), "w").write(package.group(1))
