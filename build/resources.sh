#!/usr/bin/env bash
# Resource pipeline, run by Maven at generate-sources (or by hand: bash build/resources.sh [build dir]).
# Links src/main/res with the res of every AAR (Debian's aapt 1, against Debian's framework-res) into one
# resources apk that Robolectric reads, pins every resource the committed R.java names to its id
# (generated values/public.xml and ids.xml), writes the R classes of the library packages, unpacks the AARs'
# classes onto the class path and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
OUT=$(mkdir -p "${1:-target}" && cd "${1:-target}" && pwd)
FW=/usr/share/android-framework-res/framework-res.apk
[ -d "$OUT/aars" ] || mvn -q -o initialize -Dbuild.dir="$OUT"
exec 9>"$OUT/.resources.lock"; flock 9
rm -rf "$OUT/aar" "$OUT/app-res" "$OUT/generated-sources/r"
mkdir -p "$OUT/aar" "$OUT/generated-sources/r" "$OUT/classes" "$OUT/test-classes/com/android/tools"
cp -r src/main/res "$OUT/app-res"

resdirs=(); pkgs=()
for f in "$OUT"/aars/*.aar; do
    d="$OUT/aar/$(basename "$f" .aar)"
    unzip -q -o "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$OUT/classes" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$OUT/classes" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true; done
    if [ -d "$d/res" ]; then
        # aapt 1 wants <item type="id"> where newer tools write <id>.
        grep -rl '<id name=' "$d/res" | xargs -r sed -i 's/<id name=\("[^"]*"\)\s*\/>/<item type="id" name=\1\/>/g' || true
        resdirs+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done

python3 - "$OUT/app-res" <<'PY'
import os, re, sys
res = sys.argv[1]
defined = set()
for d in os.listdir(res):
    t = d.split('-')[0]
    for f in os.listdir(os.path.join(res, d)):
        if t != 'values':
            defined.add((t, f.split('.')[0]))
            continue
        for m in re.finditer(r'<(string|color|dimen|style|bool|integer|array|string-array|plurals|item)\b([^>]*)>',
                             open(os.path.join(res, d, f), encoding='utf-8').read()):
            name = re.search(r'name="([^"]+)"', m.group(2))
            typ = re.search(r'type="([^"]+)"', m.group(2))
            kind = {'string-array': 'array'}.get(m.group(1), m.group(1))
            if kind == 'item':
                if not typ:
                    continue
                kind = typ.group(1)
            if name:
                defined.add((kind, name.group(1)))
pins, ids = [], []
for src, always in (('src/main/java/com/online/galiking/R.java', ('id', 'attr')),
                    ('src/main/java/androidx/recyclerview/R.java', ('id', 'attr', 'dimen'))):
    kind = None
    for line in open(src, encoding='utf-8'):
        m = re.match(r'\s*public static final class (\w+)', line)
        if m:
            kind = m.group(1)
        m = re.match(r'\s*public static final int (\w+) = (\d+);', line)
        if m and kind != 'styleable' and (kind in always or (kind, m.group(1)) in defined):
            pins.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, m.group(1), int(m.group(2))))
            if kind == 'id':
                ids.append('    <item type="id" name="%s"/>' % m.group(1))
with open(os.path.join(res, 'values', 'public.xml'), 'w') as f:
    f.write('<resources>\n%s\n</resources>\n' % '\n'.join(sorted(set(pins))))
with open(os.path.join(res, 'values', 'ids.xml'), 'w') as f:
    f.write('<resources>\n%s\n</resources>\n' % '\n'.join(sorted(set(ids))))
PY

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S "$OUT/app-res" "${resdirs[@]}" \
    -A src/main/assets -I "$FW" -F "$OUT/resources.ap_" -J "$OUT/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# The committed R classes are the ones compiled for these two packages.
rm -f "$OUT/generated-sources/r/com/online/galiking/R.java" "$OUT/generated-sources/r/androidx/recyclerview/R.java"

cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$OUT/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.online.galiking
PROPS
