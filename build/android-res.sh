#!/usr/bin/env bash
# Android resource step of the Maven build (phase generate-sources):
# unzips the AARs that Maven copied, puts their classes on the class paths, compiles
# src/main/res + assets + manifest with the AARs' res through aapt into R.java and
# resources.ap_, and writes Robolectric's test_config.properties.
# Arguments: project dir, build dir, application id (manifest package).
set -euo pipefail
base=$1; target=$2; appid=${3:-com.tortarel.mobile.stall}
fw=/usr/share/android-framework-res/framework-res.apk
aar=$target/aar; gen=$target/generated-sources/r; classes=$target/classes; tclasses=$target/test-classes
mkdir -p "$aar" "$gen" "$classes" "$tclasses"
unpack() { # $1 aar file, $2 class dir
  local name d; name=$(basename "$1" .aar); d=$aar/$name
  if [ ! -d "$d" ] || [ "$1" -nt "$d" ]; then rm -rf "$d"; mkdir -p "$d"; unzip -qo "$1" -d "$d"; fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qo "$j" -d "$2" -x 'META-INF/*' >/dev/null 2>&1 || [ $? -eq 11 ] # 11: only META-INF in it
  done
  true
}
resdirs=(); pkgs=()
for f in "$target"/aar-files/*.aar; do
  unpack "$f" "$classes"
  d=$aar/$(basename "$f" .aar)
  [ -d "$d/res" ] && resdirs+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
  for j in "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    for r in $(unzip -Z1 "$j" | grep -E '/R\.class$'); do pkgs+=("$(dirname "$r" | tr / .)"); done
  done
done
for f in "$target"/aar-files-test/*.aar; do [ -f "$f" ] && unpack "$f" "$tclasses"; done
# the own library packages that import R from themselves
pkgs+=(com.tortarel.JustErp.lib.logic com.tortarel.JustErp.lib.style com.tortarel.JustErp.lib.utils)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -v '^com.tortarel.mobile.stalls$' | paste -sd: -)
rm -rf "$gen"; mkdir -p "$gen"
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
# ${applicationId} in the manifest stands for the build's application id
mkdir -p "$target/aapt"
sed "s/\${applicationId}/$appid/g" "$base/src/main/AndroidManifest.xml" > "$target/aapt/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay -M "$target/aapt/AndroidManifest.xml" \
  --rename-manifest-package "$appid" \
  -S "$base/src/main/res" "${resdirs[@]}" "${assets[@]}" -I "$fw" \
  --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"
# the sources already hold the Manifest class that aapt writes for the custom permission
rm -f "$gen/com/tortarel/mobile/stalls/Manifest.java"
# Robolectric reads the manifest with the build's application id
sed "s/package=\"com.tortarel.mobile.stalls\"/package=\"$appid\"/" "$target/aapt/AndroidManifest.xml" > "$target/AndroidManifest.xml"
mkdir -p "$tclasses/com/android/tools"
cat > "$tclasses/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$target/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.tortarel.mobile.stalls
PROPS
