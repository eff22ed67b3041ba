#!/usr/bin/env bash
# Android resource step of the Maven build (called by exec-maven-plugin in generate-sources
# with the project folder and the build folder).
# Maven copies every AAR the project depends on to target/aars; Maven puts no AAR on a class path, so
# each one's classes.jar is unpacked into target/classes (on the compile and test class paths) and its
# res/ is handed to Debian's aapt, which makes R.java for the app and for each library package and
# the resource apk that Robolectric loads (named in com/android/tools/test_config.properties).
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk
manifest=$base/src/main/AndroidManifest.xml
gen=$target/generated-sources/r
mkdir -p "$target/aar-unpacked" "$target/classes" "$gen" "$target/test-classes/com/android/tools"

res=()
[ -d "$base/src/main/res" ] && res+=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aars/*.aar; do
  dir=$target/aar-unpacked/$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$manifest" "${res[@]}" -I "$framework" \
  -J "$gen" --extra-packages "$extra" -F "$target/resources.ap_"
# The source tree holds the app's Manifest class (its declared permission) already.
rm -f "$gen/com/jalsatro/jalsatro_android/Manifest.java"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_custom_package=com.jalsatro.jalsatro_android
PROPS
