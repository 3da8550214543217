#!/usr/bin/env bash
# Links the resources with Debian's aapt, writes R for the app, its kits and each AAR, and puts the AARs' classes
# on the class paths (Maven puts no AAR there). Run by the pom in generate-sources; paths relative to the project root.
set -euo pipefail
framework=/usr/share/android-framework-res/framework-res.apk
out=target
mkdir -p "$out/classes" "$out/test-classes" "$out/generated-sources/r"

res_args=() packages=com.nortedex.f22share:com.nortedex.usermanager
for aar in "$out"/aars/main/*.aar; do
  dir="${aar%.aar}"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out/classes" -x 'META-INF/*'
  if [ -d "$dir/res" ]; then
    # aapt v1 reads no <id name="x"/> in values
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=\("[^"]*"\)\s*\/>/<item type="id" name=\1\/>/g' {} +
    res_args+=(-S "$dir/res")
    packages+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
done
# test-only AARs (androidx.test:monitor for Robolectric)
for aar in "$out"/aars/test/*.aar; do
  [ -f "$out/aars/main/$(basename "$aar")" ] && continue
  dir="${aar%.aar}"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out/test-classes" -x 'META-INF/*'
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$out/generated-sources/r" -F "$out/resources.ap_" \
  --custom-package com.alsavio.fitnessfamily --extra-packages "$packages"
