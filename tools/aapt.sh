#!/usr/bin/env bash
# Unpacks the aars, builds R for the app and each library with Debian's aapt, the resource apk,
# and Robolectric's test_config.properties. Run by Maven in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes/com/android/tools" "$T/generated-sources/r" "$T/exploded"
resdirs=() pkgs=()
for aar in "$T"/aar/*.aar; do
    d="$T/exploded/$(basename "$aar" .aar)"
    if [ ! -d "$d" ]; then
        mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
        [ -f "$d/classes.jar" ] && unzip -qq -o "$d/classes.jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || true
        # aapt 1 predates <id name="x"/> in values files
        [ -d "$d/res" ] && find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[^>]*/>#<item type="id" name="\1"/>#g' {} +
    fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        resdirs+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
    -I "$FW" -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=cloud.dravenix.dravenix
PROPS

# Context.getMainThreadHandler() is hidden from the public SDK but present in android-all, where it
# clashes with UtransmitApplication's static getMainThreadHandler(). javac reads Context and
# ContextWrapper with that method renamed, from a boot class path prepended in the pom.
ALL=$(ls "$HOME"/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/android-all-*.jar | head -1)
python3 - "$ALL" "$T/android-compile" <<'PY'
import os, sys, zipfile
name = b'getMainThreadHandler'
with zipfile.ZipFile(sys.argv[1]) as jar:
    for cls in ('android/content/Context.class', 'android/content/ContextWrapper.class'):
        out = os.path.join(sys.argv[2], cls)
        os.makedirs(os.path.dirname(out), exist_ok=True)
        data = jar.read(cls).replace(b'\x00\x14' + name, b'\x00\x14' + name[:-1] + b'_')
        open(out, 'wb').write(data)
PY
