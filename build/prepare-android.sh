#!/usr/bin/env bash
# Build step run by Maven in generate-sources (pom.xml, exec-maven-plugin):
#  1. copies src/main/java to target/filtered-src, less the paths given as arguments (pom.xml's build.excluded);
#  2. unpacks each AAR that maven-dependency-plugin copied to target/aars, and its classes.jar into target/classes
#     (Robolectric's own AARs in target/aars-test into target/test-classes);
#  3. runs Debian's aapt over the manifest, src/main/res and every AAR's res/: R.java for the app and each
#     library package into target/generated-sources/r, and the resource package target/resources.ap_;
#  4. writes Robolectric's test_config.properties, which points it at that package.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/filtered-src" "$t/generated-sources/r" "$t/aar"
mkdir -p "$t/filtered-src" "$t/generated-sources/r" "$t/aar" "$t/classes" "$t/test-classes/com/android/tools"
cp -r src/main/java/. "$t/filtered-src/"
for p in "$@"; do
  for q in $p; do rm -rf "$t/filtered-src/$q"; done
done

res_args=()
packages=()
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$t/aar/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$t/classes" -x 'META-INF/*' 2>/dev/null || true
  for jar in "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$t/classes" -x 'META-INF/*' 2>/dev/null || true
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
for aar in "$t"/aars-test/*.aar; do
  unzip -q -o -p "$aar" classes.jar > "$t/aar/test-classes.jar"
  unzip -q -o "$t/aar/test-classes.jar" -d "$t/test-classes" -x 'META-INF/*' 2>/dev/null || true
done
extra=$(IFS=:; echo "${packages[*]}:com.belvotia.base:com.belvotia.webview")

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" --extra-packages "$extra" \
  -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$(pwd)/$t/resources.ap_
android_custom_package=com.belvotia.community
EOF
