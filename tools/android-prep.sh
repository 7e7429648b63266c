#!/usr/bin/env bash
# Android steps for a plain Maven build (called by maven-antrun-plugin in generate-sources).
#  1. unpacks every AAR that maven-dependency-plugin copied to target/aar-files/
#  2. extracts their classes.jar (and libs/*.jar) into target/classes, so javac and surefire see them
#  3. runs aapt: R.java for the app package and every AAR package (--extra-packages),
#     plus a resources apk (target/resources.ap_) for Robolectric
#  4. writes target/test-classes/com/android/tools/test_config.properties pointing Robolectric at them
#  5. builds the native stand-ins of stubs/native into target/native
set -euo pipefail
BASE=${1:?basedir}; OUT=${2:?build dir}
FRAMEWORK=${3:-/usr/share/android-framework-res/framework-res.apk}
AARS=$OUT/aar-files; X=$OUT/aar; CLASSES=$OUT/classes; GEN=$OUT/generated-sources/r
mkdir -p "$X" "$CLASSES" "$GEN" "$OUT/test-classes/com/android/tools"
res_args=(); pkgs=()
shopt -s nullglob
for aar in "$AARS"/*.aar; do
  n=$(basename "$aar" .aar); d=$X/$n
  if [ ! -f "$d/.unpacked" ] || [ "$aar" -nt "$d/.unpacked" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$CLASSES" -x 'META-INF/*' || [ $? -eq 11 ]; fi
    done
    # aapt (v1) does not know aapt2's <id name="x"/> shorthand, and rejects a format on
    # an android: attr inside declare-styleable ("has already been defined")
    for v in "$d"/res/values*/*.xml; do
      sed -i -E -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' "$v"
    done
    # aapt (v1) rejects forward references to ids (@id/x before @+id/x): make every one a declaration
    find "$d/res" -path '*/values*' -prune -o -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} + 2>/dev/null || true
    touch "$d/.unpacked"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${res_args[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  ${extra:+--extra-packages "$extra"} \
  -F "$OUT/resources.ap_"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
P
# 5. the native stand-ins (stubs/native) for the libraries the code loads, on java.library.path
if [ -f "$BASE/stubs/native/build.sh" ]; then bash "$BASE/stubs/native/build.sh" "$OUT/native"; fi
