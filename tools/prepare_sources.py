#!/usr/bin/env python3
"""Mirrors the source tree into the folder the compilers read (as links), leaving out the files that
the exclusion list names (fnmatch patterns relative to src/main/java, one a line, # for comments).
Usage: prepare_sources.py <source dir> <exclusion list> <output dir>"""
import fnmatch, os, shutil, sys

source, exclusions, output = sys.argv[1:4]
patterns = [line.split("#")[0].strip() for line in open(exclusions)]
patterns = [p for p in patterns if p]
shutil.rmtree(output, ignore_errors=True)
kept = 0
for folder, _, files in os.walk(source):
    for file in files:
        path = os.path.join(folder, file)
        relative = os.path.relpath(path, source)
        if any(fnmatch.fnmatchcase(relative, p) for p in patterns):
            continue
        target = os.path.join(output, relative)
        os.makedirs(os.path.dirname(target), exist_ok=True)
        os.symlink(os.path.abspath(path), target)
        kept += 1
print("sources in the build: %d (left out by %s: see that file)" % (kept, os.path.basename(exclusions)))
