#!/usr/bin/env bash
# Links the app's resources with the AAR libraries' resources using Debian's aapt2, writes the R
# classes (the app's in com.cyrolia.faceswapeditoz) and unpacks the AARs' classes onto the class
# paths (the test AARs' into target/test-libs); stubs/res holds the stand-ins' own resources.
# Run by Maven in generate-sources, from the project root.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/res-flat" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/res-flat" "$T/generated-sources/r" "$T/classes" "$T/test-libs"

libs=()
pkgs=()
for kind in main test; do
  out="$T/classes"
  [ "$kind" = test ] && out="$T/test-libs"
  for aar in "$T/aar/$kind"/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar-x/$name"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    [ "$kind" = test ] && continue
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      aapt2 compile --dir "$dir/res" -o "$T/res-flat/$name.zip"
      libs+=("$T/res-flat/$name.zip")
    fi
  done
done

aapt2 compile --dir stubs/res -o "$T/res-flat/stubs.zip"
aapt2 compile --dir src/main/res -o "$T/res-flat/app.zip"
pkgs+=(com.nightonke.boommenu)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt2 link -o "$T/resources.ap_" -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay -A src/main/assets --java "$T/generated-sources/r" \
  --custom-package com.cyrolia.faceswapeditoz --extra-packages "$extra" \
  "${libs[@]}" -R "$T/res-flat/stubs.zip" -R "$T/res-flat/app.zip"
