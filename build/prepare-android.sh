#!/bin/bash
# Called by exec-maven-plugin in generate-sources.
#   $1 = project basedir, $2 = build dir (target), $3 = app package, $4 = extra R packages (colon separated)
# - puts every unpacked AAR's classes.jar (and libs/*.jar) into target/classes (main AARs)
#   and target/test-classes (test AARs, e.g. androidx.test:monitor), so Maven/kotlinc/javac/surefire see them
# - compiles app res + every AAR's res with Debian's aapt against API 29 framework-res.apk
#   -> target/generated-sources/r/**/R.java (app package + extra packages + each AAR's package)
#   -> target/resources.ap_ (binary resources for Robolectric)
# - merges assets, writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail
BASE="$1"; OUT="$2"; APP_PKG="$3"; EXTRA="$4"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
cd "$BASE"
mkdir -p "$OUT/classes" "$OUT/test-classes/com/android/tools" "$OUT/generated-sources/r" "$OUT/merged-assets"

unpack_jar() { (cd "$2" && unzip -qo "$1" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' >/dev/null); }

# unzip each AAR once into target/aars/<name>/ and target/test-aars/<name>/
for kind in main test; do
  dest="$OUT/aars"; [ $kind = test ] && dest="$OUT/test-aars"
  mkdir -p "$dest"
  for a in "$OUT"/aar-files/$kind/*.aar; do
    [ -f "$a" ] || continue
    n=$(basename "$a" .aar)
    [ -d "$dest/$n" ] || { mkdir -p "$dest/$n" && unzip -qo "$a" -d "$dest/$n"; }
  done
done

# aapt (v1) fix-ups of AAR values written for aapt2:
#  1. <id name="x"/>                        -> <item type="id" name="x"/>
#  2. <attr format="..." name="android:x"/> -> <attr name="android:x"/>   (constraintlayout 2.0.x/2.1.x)
if [ ! -f "$OUT/aars/.fixed" ]; then
  { grep -rlE '<id name=|<attr format="[^"]*" name="android:' "$OUT"/aars/*/res/values*/ 2>/dev/null || true; } | while read -r f; do
    echo "aapt fix-up: $f"
    sed -i -E 's#<id name="([^"]*)"( */)?>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="android:#<attr name="android:#g' "$f"
  done
  touch "$OUT/aars/.fixed"
fi

RES_ARGS=(-S "$BASE/src/main/res")
PKGS=()
for d in "$OUT"/aars/*/; do
  d=${d%/}
  [ -f "$d/classes.jar" ] && unpack_jar "$d/classes.jar" "$OUT/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unpack_jar "$j" "$OUT/classes"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$OUT/merged-assets/"
  if [ -f "$d/AndroidManifest.xml" ]; then
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2 || true)
    [ -n "$pkg" ] && PKGS+=("$pkg")
  fi
done
for d in "$OUT"/test-aars/*/; do
  d=${d%/}
  [ -f "$d/classes.jar" ] && unpack_jar "$d/classes.jar" "$OUT/test-classes"
done
[ -d "$OUT/jar-assets/assets" ] && cp -r "$OUT/jar-assets/assets/." "$OUT/merged-assets/"
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$OUT/merged-assets/"

ALL_PKGS="$EXTRA"
for p in $(printf '%s\n' "${PKGS[@]}" | sort -u); do
  [ "$p" != "$APP_PKG" ] && ALL_PKGS="$ALL_PKGS:$p"
done

set -x
aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${RES_ARGS[@]}" \
  -A "$OUT/merged-assets" \
  -I "$FRAMEWORK" \
  -J "$OUT/generated-sources/r" \
  -F "$OUT/resources.ap_" \
  --extra-packages "$ALL_PKGS"
set +x

cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$OUT/resources.ap_
android_merged_assets=$OUT/merged-assets
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_custom_package=$APP_PKG
PROPS
echo "prepare-android: $(( ${#RES_ARGS[@]} / 2 )) res dirs, packages: $ALL_PKGS"
