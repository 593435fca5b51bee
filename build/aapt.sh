#!/usr/bin/env bash
# Usage: build/aapt.sh <target dir>
# Reads target/aars-main.txt / target/aars-test.txt (':'-separated .aar paths written by
# maven-dependency-plugin:build-classpath, Maven's nearest-first order), then
#  1. unzips each AAR, merges classes.jar (+ libs/*.jar) into target/classes (test-only AARs: target/test-classes)
#  2. runs aapt over app res + AAR res -> R.java for the app and every library package + resources apk
#  3. writes Robolectric's com/android/tools/test_config.properties
set -euo pipefail
for t in aapt unzip; do command -v $t >/dev/null || { echo "missing $t (apt-get install $t)" >&2; exit 1; }; done
target=$1; base=$(pwd)
framework=/usr/share/android-framework-res/framework-res.apk
aars=$target/aars; gen=$target/generated-sources/r; out=$target/aapt
rm -rf "$aars" "$gen" "$out"
mkdir -p "$aars" "$gen" "$out/assets" "$target/classes" "$target/test-classes/com/android/tools"

mapfile -t main < <(tr ':' '\n' < "$target/aars-main.txt" | grep .)
mapfile -t all  < <(tr ':' '\n' < "$target/aars-test.txt" | grep .)

res_args=(-S "$base/src/main/res"); pkgs=()
for aar in "${all[@]}"; do
  d=$aars/$(basename "$aar" .aar); mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  # newer AARs (lifecycle 2.3+, savedstate 1.1+) use <id name=".."/>, which aapt v1 rejects
  if [ -d "$d/res" ]; then find "$d/res" -path '*/values*/*.xml' -exec sed -i 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' {} +; fi
  dest=$target/test-classes
  if printf '%s\n' "${main[@]}" | grep -qxF "$aar"; then
    dest=$target/classes
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
    # like AGP: every library with a non-empty R.txt gets its own R class
    if [ -s "$d/R.txt" ] || [ -d "$d/res" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$dest"; fi
  done
done

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" -A "$base/src/main/assets" \
  -I "$framework" -J "$gen" -F "$out/resources.ap_" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$out/assets
android_resource_apk=$out/resources.ap_
android_custom_package=photoslideshowwithmusic.musiceffect.videomaker.musicphotoeffect.photoslideshow.particle.ly.videostatusmaker.photovideomaker
PROPS
