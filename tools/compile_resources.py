#!/usr/bin/env python3
"""Compiles the app's resources with the libraries' ones through Debian's aapt, writing the R classes
of every package that code reads R from and the resource package that Robolectric loads.
Debian's framework-res.apk is API 29: library resources that name later framework attributes get
those attributes as own attributes named android_<name> (so R.styleable.X_android_<name>, which the
libraries' classes read, stays), and framework values that API 29 lacks are dropped.
Usage: compile_resources.py <manifest> <res dir> <unpacked aars dir> <work dir> <R sources dir> <resource apk>"""
import os, re, shutil, subprocess, sys

manifest, res, aars, work, r_out, apk = sys.argv[1:7]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGES = ["com.melvolor.sdk", "epic.mychart.android.library"] + [
    "com.brivitra.patientengagement." + p for p in
    "core authentication homepage todo infectioncontrol mychartnow careteam education onboarding problemlist workflowstep checklist testresults continuingcare".split()]

dump = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
framework = {}
for kind, name in re.findall(r"spec resource 0x[0-9a-f]+ android:(\w+)/(\w+)", dump):
    framework.setdefault(kind, set()).add(name)


def known(kind, name):
    return name in framework.get(kind, ())


added_attrs = set()
macros = {}


def fix_values(text):
    def attr(m):
        if known("attr", m.group(2)):
            return "<attr%sname=\"android:%s\"%s" % (re.sub(r'\s*format="[^"]*"', " ", m.group(1)), m.group(2),
                                                   re.sub(r'\s*format="[^"]*"', "", m.group(3)))
        added_attrs.add(m.group(2))
        return "<attr%sname=\"android_%s\"%s" % (m.group(1), m.group(2), m.group(3))
    text = re.sub(r'<attr\b([^>]*?)name="android:(\w+)"([^>]*)', attr, text)
    text = re.sub(r'\s*<item name="android:(\w+)"[^>]*>[^<]*</item>',
                  lambda m: m.group(0) if known("attr", m.group(1)) else "", text)
    text = re.sub(r'<id name="(\w+)"\s*/>', r'<item name="\1" type="id"/>', text)
    text = re.sub(r'<dimen name="(\w+)">([0-9.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    for name, value in re.findall(r'<macro name="(\w+)">([^<]*)</macro>', text):
        macros[name] = value.strip()
    text = re.sub(r'\s*<macro name="\w+">[^<]*</macro>', "", text)
    return fix_refs(text)


def fix_refs(text):
    text = text.replace('"@id/', '"@+id/')
    text = re.sub(r'\s+android:(\w+)="[^"]*"',
                  lambda m: m.group(0) if known("attr", m.group(1)) else "", text)
    text = re.sub(r'\?android:attr/(\w+)',
                  lambda m: m.group(0) if known("attr", m.group(1)) else "?attr/android_" + m.group(1), text)
    return re.sub(r'@android:(\w+)/(\w+)',
                  lambda m: m.group(0) if known(m.group(1), m.group(2)) else "@null", text)


def expand_macros(text):
    while "@macro/" in text:
        text = re.sub(r'@macro/(\w+)', lambda m: macros[m.group(1)], text)
    return text


shutil.rmtree(work, ignore_errors=True)
lib_res, lib_packages = [], set()
for lib in sorted(os.listdir(aars)):
    src = os.path.join(aars, lib, "res")
    package_file = os.path.join(aars, lib, "package.txt")
    if os.path.exists(package_file) and os.path.exists(os.path.join(aars, lib, "R.txt")) \
            and os.path.getsize(os.path.join(aars, lib, "R.txt")):
        lib_packages.add(open(package_file).read().strip())
    if not os.path.isdir(src):
        continue
    dest = os.path.join(work, lib)
    for folder, _, files in os.walk(src):
        for file in files:
            path = os.path.join(folder, file)
            target = os.path.join(dest, os.path.relpath(path, src))
            os.makedirs(os.path.dirname(target), exist_ok=True)
            if file.endswith(".xml"):
                text = open(path, encoding="utf-8").read()
                text = fix_values(text) if os.path.basename(folder).startswith("values") else fix_refs(text)
                open(target, "w", encoding="utf-8").write(text)
            else:
                shutil.copyfile(path, target)
    lib_res.append(dest)

for folder, _, files in os.walk(work):
    for file in files:
        path = os.path.join(folder, file)
        text = open(path, encoding="utf-8").read() if file.endswith(".xml") else ""
        if "@macro/" in text:
            open(path, "w", encoding="utf-8").write(expand_macros(text))

extra = os.path.join(work, "_framework_attrs", "values")
os.makedirs(extra)
with open(os.path.join(extra, "attrs.xml"), "w") as out:
    out.write("<resources>\n%s</resources>\n" % "".join(
        '  <attr name="android_%s" format="reference|string|integer|boolean|color|float|dimension|fraction"/>\n' % a
        for a in sorted(added_attrs)))
lib_res.append(os.path.dirname(extra))

shutil.rmtree(r_out, ignore_errors=True)
os.makedirs(r_out)
command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors", "-M", manifest,
           "-I", FRAMEWORK, "-J", r_out, "-F", apk,
           "--extra-packages", ":".join(sorted(set(APP_PACKAGES) | lib_packages))]
if os.path.isdir(res):
    command += ["-S", res]
for d in lib_res:
    command += ["-S", d]
assets = os.path.join(os.path.dirname(manifest), "assets")
if os.path.isdir(assets):
    command += ["-A", assets]
result = subprocess.run(command, capture_output=True, text=True)
sys.stderr.write(result.stderr[-20000:])
sys.exit(result.returncode)
