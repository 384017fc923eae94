#!/usr/bin/env bash
# Makes R (app, stand-ins, libraries) and the resource APK that Robolectric loads, with Debian's aapt.
set -e
cd "$(dirname "$0")"
out=target; gen=$out/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen"
libs=(); for d in aars/target/aar-x/*/res; do libs+=(-S "$d"); done
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res -S stubs/android/res "${libs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(paste -sd: aars/target/aar-packages.txt):com.zhusx.kotlin" -F $out/resources.ap_
