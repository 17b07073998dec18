#!/usr/bin/env python3
"""The Android part of the Maven build, run in generate-sources: python3 build/android.py BASEDIR BUILDDIR

Unpacks the AARs that maven-dependency-plugin copied to BUILDDIR/aars (classes into BUILDDIR/classes,
res/ for aapt), builds the assets (src/main/assets-src/make_assets.py), runs Debian's aapt over the app's
and the AARs' resources (R.java into BUILDDIR/generated-sources/r, resources.ap_ with the assets) and
unpacks the test AARs' classes (BUILDDIR/aars-test) and writes Robolectric's com/android/tools/test_config.properties into BUILDDIR/test-classes.
"""
import glob, io, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
base, build = sys.argv[1], sys.argv[2]
aar_dir, classes = os.path.join(build, "aar"), os.path.join(build, "classes")
os.makedirs(classes, exist_ok=True)

def unpack_classes(aar, into):
    """The classes of an AAR (classes.jar and libs/*.jar), unzipped into a class directory."""
    with zipfile.ZipFile(aar) as z:
        for jar in [n for n in z.namelist() if n == "classes.jar" or re.match(r"libs/[^/]+\.jar$", n)]:
            with zipfile.ZipFile(io.BytesIO(z.read(jar))) as j:
                j.extractall(into, [n for n in j.namelist() if not n.startswith("META-INF/")])

def rewrite(path, values):
    """AAR resources written by newer tools, in the form aapt 1 reads."""
    with open(path, encoding="utf-8") as f:
        text = f.read()
    if values:
        text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<attr [^>]*name="android:[^>]*>',
                      lambda m: re.sub(r'\s+format="[^"]*"', "", m.group(0)), text)
    else:
        text = text.replace('"@id/', '"@+id/')
    with open(path, "w", encoding="utf-8") as f:
        f.write(text)

res_dirs, packages = [], []
for aar in sorted(glob.glob(os.path.join(build, "aars", "*.aar"))):
    out = os.path.join(aar_dir, os.path.basename(aar)[:-4])
    if not os.path.isdir(out):
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        unpack_classes(aar, classes)
        for xml in glob.glob(os.path.join(out, "res", "*", "*.xml")):
            rewrite(xml, os.path.basename(os.path.dirname(xml)).startswith("values"))
    if os.path.isdir(os.path.join(out, "res")):
        res_dirs.append(os.path.join(out, "res"))
    r_txt = os.path.join(out, "R.txt")
    if os.path.exists(r_txt) and os.path.getsize(r_txt) > 0:
        with open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8") as f:
            packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))

assets = os.path.join(build, "assets")
subprocess.run([sys.executable, os.path.join(base, "src/main/assets-src/make_assets.py"), assets], check=True)

gen = os.path.join(build, "generated-sources", "r")
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
manifest = os.path.join(base, "src/main/AndroidManifest.xml")
apk = os.path.join(build, "resources.ap_")
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest, "-I", FRAMEWORK,
       "-S", os.path.join(base, "src/main/res")]
for res in res_dirs:
    cmd += ["-S", res]
cmd += ["--extra-packages", ":".join(sorted(set(packages))), "-A", assets, "-J", gen, "-F", apk]
subprocess.run(cmd, check=True)

for aar in glob.glob(os.path.join(build, "aars-test", "*.aar")):
    unpack_classes(aar, os.path.join(build, "test-classes"))
config = os.path.join(build, "test-classes", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as f:
    f.write(f"android_merged_manifest={manifest}\nandroid_resource_apk={apk}\n"
            "android_custom_package=nyc.underway.underway\n")
