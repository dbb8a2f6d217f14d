#!/usr/bin/env python3
"""Packages the Android resources with Debian's aapt; Maven runs it at generate-resources.

In:  src/main/AndroidManifest.xml, src/main/res, src/main/assets.
Out: target/aapt/capsracing.ap_ (resource table, compiled XML, assets);
     target/generated-sources/aapt/com/garbenia/games/capsracing/android/R.java (the one R that is
     not checked in; the R.java files in src/main/java are compiled as they are);
     target/aapt/test-config/com/android/tools/test_config.properties, which tells Robolectric
     where the packaged resources are.

res/values/public.xml pins every id named by the checked-in R.java files. aapt refuses a pinned
name that nothing defines, so the pins of resources not written yet are left out of the copy of
res/ that aapt reads; each resource that exists gets exactly the id R.java gives it. aapt checks
the pins before it reads the layouts, so the copy also declares each "@+id/" of the XML files
as a value.
"""
import os
import re
import shutil
import subprocess
import sys
import xml.etree.ElementTree as ET

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
R_PACKAGE = "com.garbenia.games.capsracing.android"
VALUE_TAGS = {"string", "color", "dimen", "style", "integer", "bool", "attr", "plurals", "fraction", "drawable"}
ARRAY_TAGS = {"array", "string-array", "integer-array"}


def defined_resources(res):
    """(type, name) of every resource that res/ defines."""
    found = set()
    for d in sorted(os.listdir(res)):
        rtype = d.split("-")[0]
        for f in sorted(os.listdir(os.path.join(res, d))):
            path = os.path.join(res, d, f)
            if rtype != "values":
                found.add((rtype, f.split(".")[0]))
                if f.endswith(".xml"):
                    with open(path, encoding="utf-8") as x:
                        found.update(("id", n) for n in re.findall(r"@\+id/(\w+)", x.read()))
                continue
            for el in ET.parse(path).getroot():
                name = el.get("name")
                if name is None or el.tag == "public":
                    continue
                if el.tag in VALUE_TAGS:
                    found.add((el.tag, name))
                elif el.tag in ARRAY_TAGS:
                    found.add(("array", name))
                elif el.tag == "item" and el.get("type"):
                    found.add((el.get("type"), name))
                elif el.tag == "declare-styleable":
                    found.update(("attr", a.get("name")) for a in el.findall("attr")
                                 if not a.get("name").startswith("android:"))
    return found


def main():
    root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
    src = os.path.join(root, "src", "main")
    target = os.path.join(root, "target")
    out = os.path.join(target, "aapt")
    res = os.path.join(out, "res")
    gen = os.path.join(target, "generated-sources", "aapt")
    shutil.rmtree(out, ignore_errors=True)
    shutil.rmtree(gen, ignore_errors=True)
    shutil.copytree(os.path.join(src, "res"), res)
    os.makedirs(gen)

    public = os.path.join(res, "values", "public.xml")
    defined = defined_resources(res)
    kept = []
    with open(public, encoding="utf-8") as f:
        for line in f:
            m = re.search(r'<public type="(\w+)" name="(\w+)"', line)
            if m is None or (m.group(1), m.group(2)) in defined:
                kept.append(line)
    with open(public, "w", encoding="utf-8") as f:
        f.writelines(kept)
    with open(os.path.join(res, "values", "ids_from_xml.xml"), "w", encoding="utf-8") as f:
        f.write("<resources>\n")
        f.writelines('    <item type="id" name="%s" />\n' % n for t, n in sorted(defined) if t == "id")
        f.write("</resources>\n")

    apk = os.path.join(out, "capsracing.ap_")
    assets = os.path.join(src, "assets")
    manifest = os.path.join(src, "AndroidManifest.xml")
    cmd = ["aapt", "package", "-f", "-M", manifest, "-S", res, "-I", FRAMEWORK,
           "-F", apk, "-J", gen, "-m", "--custom-package", R_PACKAGE]
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    subprocess.run(cmd, check=True)

    conf = os.path.join(out, "test-config", "com", "android", "tools")
    os.makedirs(conf)
    with open(os.path.join(conf, "test_config.properties"), "w", encoding="utf-8") as f:
        f.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n"
                % (apk, manifest, assets))


if __name__ == "__main__":
    try:
        main()
    except subprocess.CalledProcessError as e:
        sys.exit(e.returncode)
