#!/usr/bin/env bash
# Unpacks the AAR dependencies' classes and links the app's resources with theirs through aapt,
# giving R for com.melvivex.melvivex and each library package, and the resources apk Robolectric loads.
set -euo pipefail
t=$1
res_args=()
pkgs=()
rm -rf "$t/aar" "$t/aar-classes" "$t/generated-sources/r"
mkdir -p "$t/aar-classes/main" "$t/aar-classes/test" "$t/generated-sources/r"
for scope in main test; do
  for aar in "$t/aar-files/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d=$t/aar/$(basename "$aar" .aar); mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -s "$jar" ] || continue
      unzip -q -o "$jar" -d "$t/aar-classes/$scope" || [ $? -eq 1 ]
    done
    if [ "$scope" = main ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
      res_args+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --custom-package com.melvivex.melvivex \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$t/generated-sources/r" -F "$t/resources.ap_"
