#!/usr/bin/env bash
# Unpacks the AARs that the build copied to target/aar, merges their classes into target/aar/classes
# (the build puts that folder on the class path), and makes R for the app and for every AAR with
# Debian's aapt, with the resource package that Robolectric reads (target/resources.ap_).
set -eu
base="$1"
aars="$base/target/aar"
out="$base/target/generated-sources/r"
mkdir -p "$out" "$aars/classes"
args=()
pkgs=()
for f in "$aars"/*.aar; do
  d="${f%.aar}"
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$aars/classes"
  fi
  if [ -d "$d/res" ]; then
    args+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${args[@]}" \
  -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out" -F "$base/target/resources.ap_" \
  --extra-packages "$extra"
